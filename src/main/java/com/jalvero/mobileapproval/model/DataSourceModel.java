/*
 * Wraps a response in public fields with no accessors: paging and status strings, up to five lists
 * and two single values of type T, a json string, and int counters that read 0 until assigned.
 * rtnMsg alone starts as an empty string.
 */
package com.jalvero.mobileapproval.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable helps only if every object held at run time, each T and Msg included, is
 * serializable too; otherwise Java serialization throws NotSerializableException.
 */
public class DataSourceModel<T> implements Serializable {
    public String pageCount;
    public String pageNow;
    public String message;
    public String code;
    public String info;
    public List<T> list;
    public List<T> listTwo;
    public List<T> listThree;
    public List<T> listFour;
    public List<T> listFive;
    public T temp;
    public T temp1;
    public String json;
    public int status;
    public ArrayList<Msg> homeRedNotice;
    public String rtnMsg = "";
    public int noticeNum;
    public int taskNum;

}
