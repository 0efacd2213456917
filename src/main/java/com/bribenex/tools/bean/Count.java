/*
 * Holds a count and a type as plain ints, both 0 until set.
 */
package com.bribenex.tools.bean;

public class Count {
    private int cnt;
    private int type;

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
    public int getCnt() {
        return cnt;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
}
