/*
 * Payload holding the books array as a list of GetTimeLimited entries.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class GetTimeLimitedWrapper {
    public List<GetTimeLimited> books;
}
