/*
 * Holds purchases and SKU entries in two untyped maps.
 */
package uk.co.dalnotra.reader.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public final class Inventory {

    public Map purchases = new HashMap();
    public Map skus = new HashMap();

    Inventory() {
        super();
    }


    /**
     * Walks the values of skus, casting each to Purchase, and collects purchaseData wherever
     * itemType equals type. With no matches it returns an empty list.
     */
    final List getPurchaseList(String type) {
        List list = new ArrayList();
        Iterator it = skus.values().iterator();
        while (it.hasNext()) {
            Purchase p = (Purchase)it.next();
            if (p.itemType.equals(type)) {
                list.add(p.purchaseData);
            }
        }
        return list;
    }
}
