package com.bribenex.tools.bean;

import java.util.List;

/** One page of operation records, as the record tabs show them. */
public class ListDetails {
    private List<DatailsList> list;

    public List<DatailsList> getList() {
        return list;
    }
}
