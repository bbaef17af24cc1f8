/*
 * Emptiness checks for an ArrayList and for an object array that treat null the same as empty, so
 * callers need no separate null test.
 */
package com.xiaomi.d.aclient.lib.utils;

import java.util.ArrayList;

public class ArrayUtils {

    public static boolean checkArrayEmpty(ArrayList<?> vArrayLists){

        if(vArrayLists==null || vArrayLists.isEmpty()){
            return true;
        }
        else{
            return false;
        }
    }
    
    public static boolean checkArrayEmpty(Object[] vArray){

        if(vArray==null || vArray.length==0){
            return true;
        }
        else{
            return false;
        }
    }
}
