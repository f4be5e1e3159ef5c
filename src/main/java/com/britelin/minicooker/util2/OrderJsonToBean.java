/*
 * Parses a JSON array text into a list of OrderRecord objects in the constructor; if parsing
 * throws, the error is printed and getOrderRecordList returns null.
 */
package com.britelin.minicooker.util2;

import com.alibaba.fastjson.JSON;
import com.britelin.minicooker.pojo.OrderRecord;

import java.util.List;

public class OrderJsonToBean {

    private List<OrderRecord> orderRecordList;

    public List<OrderRecord> getOrderRecordList() {
        return orderRecordList;
    }

    public OrderJsonToBean(String jsonArrayString) {
        try {
            orderRecordList = JSON.parseArray(jsonArrayString, OrderRecord.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
