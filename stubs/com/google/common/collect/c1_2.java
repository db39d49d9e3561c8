// Stand-in for a list holder of the collections library: b() gives the list.
package com.google.common.collect;

import java.util.List;

public class c1_2 {
    private final List<?> list;

    public c1_2(List<?> list) {
        this.list = list;
    }

    public List<?> b() {
        return list;
    }
}
