package com.obririx.tools_base.bean;

import java.util.List;

/**
 * One page of a list result: {"records": [...]}.
 */
public class RecordData<T> {

    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
