/*
 * Pairs a count string with a list of SelectContext rows, the element type SelectAdapter renders.
 * Both fields stay null until set.
 */
package com.bribenex.tools.bean;

import java.util.List;

public class ListData {

    private String count;
    private List<SelectContext> list;

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public void setList(List<SelectContext> list) {
        this.list = list;
    }

    public List<SelectContext> getList() {
        return list;
    }
}
