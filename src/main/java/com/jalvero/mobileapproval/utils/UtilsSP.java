package com.jalvero.mobileapproval.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 设置信息保存类
 *
 */
public class UtilsSP implements GTConstants {
    //配置文件数据名称
    private static final String JALVERO_DATA = "JALVERO_APP_DATA";

    /**
     * The singleton keeps the first context it was given and ignores later ones. The public
     * constructor still allows extra instances, which all read and write the same JALVERO_APP_DATA
     * file.
     */
    private static UtilsSP instance = null;
    private Context con;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public UtilsSP(Context context) {
        con = context;
        sp = context.getSharedPreferences(JALVERO_DATA,
                Context.MODE_PRIVATE);
        // One editor is reused for every write. Each setter commits synchronously.
        editor = sp.edit();
    }

    /**
     * 获取UtilsSP实例
     *
     * @param context
     * @return
     */
    public static synchronized UtilsSP getInstance(Context context) {
        if (instance == null) {
            instance = new UtilsSP(context);
        }
        return instance;
    }





    /**
     * 获取指定key对应的String数据，不存在时返回空串
     *
     * @param dataName 设置数据名称
     * @return
     */
    public String getStringData(String dataName){
        return  sp.getString(dataName, "");
    }
    /**
     * 获取指定key对应的String数据，不存在时返回默认值
     *
     * @param dataName 设置数据名称
     * @return
     */
    public String getStringData(String dataName,String def){
        // String concatenation turns a null def into the text "null".
        return  sp.getString(dataName, "" + def);
    }

    /**
     * 设置指定key对应的String数据
     *
     * @param dataName
     * @param stringData
     */
    public void setStringData(String dataName, String stringData) {
        editor.putString(dataName, stringData);
        editor.commit();
    }

    /**
     * 获取指定key对应的Int数据
     *
     * @param dataName
     * @return
     */
    public Integer getIntData(String dataName, Integer def) {
        // def is unboxed, so a null default throws NullPointerException.
        return sp.getInt(dataName, def);
    }

    /**
     * 设置指定key对应的Int数据
     *
     * @param dataName
     * @param intData
     */
    public void setIntData(String dataName, Integer intData) {
        // A null intData throws NullPointerException when unboxed.
        editor.putInt(dataName, intData);
        editor.commit();
    }

    /**
     * 获取指定key对应的boolean数据
     *
     * @param dataName
     * @return
     */
    public boolean getBooleanData(String dataName) {
        return sp.getBoolean(dataName, false);
    }

    /**
     * 获取指定key对应的boolean数据
     *
     * @param dataName
     * @return 默认返回真
     */
    public boolean getBooleanDataDefaultTrue(String dataName) {
        return sp.getBoolean(dataName, true);
    }

    /**
     * 设置指定key对应的boolean数据
     *
     * @param dataName
     * @param booleanData
     */
    public void setBooleanData(String dataName, boolean booleanData) {
        editor.putBoolean(dataName, booleanData);
        editor.commit();
    }

    /**
     * 设置long数据
     *
     * @param dataName
     */
    public void setLong(String dataName,long value) {
        // apply() queues an asynchronous write and commit() then writes synchronously. Both
        // persist the same value.
        editor.putLong(dataName, value).apply();
        editor.commit();
    }
    /**
     * 获取指定key对应的long数据
     *
     * @param dataName
     * @return
     */
    public long getLong(String dataName, Long def) {
        // A null def throws NullPointerException when unboxed.
        return sp.getLong(dataName, def);
    }


    /**
     * This resets only these three keys to empty strings, which reads the same as absent. Other
     * keys such as CANFINGER are kept.
     */
    public void clearData() {
        setStringData("token", "");
        setStringData("sid", "");
        setStringData("home_data", "");
    }












}
