package uk.co.dalnotra.reader.billing;

// marker interface without members
public interface BillingMarker {
}
