package com.renmeno.louissegond.dbt4;

public class Constant {
    /** The audio API's base URL; the system property "dbt4.base.url" points it elsewhere, such as this machine. */
    public static String DBT_4_BASE_URL = System.getProperty("dbt4.base.url", "https://4.dbt.io/api/");
}
