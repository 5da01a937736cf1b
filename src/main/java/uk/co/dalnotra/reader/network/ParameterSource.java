package uk.co.dalnotra.reader.network;

import java.util.List;

/**
 * Lets each login type add its own name/value String pairs, which ApiRequest.encodeParams then
 * encodes.
 */
public interface ParameterSource
{
    void addParameters(List paramsList);
}
