/*
 * Reads one named field by reflection from each element, either to filter elements by value or to
 * join the values into a comma-separated string. getDeclaredField sees only fields declared in
 * clazz itself, not inherited ones. A missing name prints a stack trace for each element and adds
 * nothing.
 */
package com.britelin.minicooker.util2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenericsUtil<T> {
	Class<T> clazz;
	
	public GenericsUtil(Class<T> clazz){
		this.clazz=clazz;
	}
	
	public List<T> findListItems(List<T> list,String fildString,String values){
		String[] valueList=values.split(",");
		 List<T> returnList=new ArrayList<>(valueList.length);
		for(T t:list){
			try {
				Field field=clazz.getDeclaredField(fildString);
				field.setAccessible(true);
				for(int i=0;i<valueList.length;i++){
					// Each value matches at most one element because it is nulled once used. For
					// example, values "a,a" against three elements holding "a" return the first
					// two. The field must hold a String to equal a split value.
					if(valueList[i]!=null&&valueList[i].equals(field.get(t))){
						returnList.add(t);
						valueList[i]=null;
						break;
					}
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return returnList;
	}
	
	public String findListIds(List<T> list,String fildString){
		StringBuffer stringBuffer=new StringBuffer();
		for(T t:list){
			try {
				Field field=clazz.getDeclaredField(fildString);
				field.setAccessible(true);
				stringBuffer.append(",");
				stringBuffer.append(field.get(t));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Every value gets a leading comma, and only the first is removed here: values 1, 2, 3
		// give "1,2,3", and an empty list gives "".
		if(stringBuffer.length()>0)
		stringBuffer.delete(0, 1);
		return stringBuffer.toString();
	}
	
	public String findListIds(T[] list,String fildString,boolean delRepeat){
		StringBuffer stringBuffer=new StringBuffer();
		Set<Object> set = null;
		
		if(delRepeat)
			set=new HashSet<>();
		
		for(T t:list){
			try {
				Field field=clazz.getDeclaredField(fildString);
				field.setAccessible(true);
				// With delRepeat, values 1, 2, 1 give "1,2"; without it they give "1,2,1". First
				// occurrences keep their order.
				if(delRepeat){
					if(!set.contains(field.get(t))){
						stringBuffer.append(",");
						stringBuffer.append(field.get(t));
						set.add(field.get(t));
					}
				}else{
					stringBuffer.append(",");
					stringBuffer.append(field.get(t));
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if(stringBuffer.length()>0)
		stringBuffer.delete(0, 1);
		return stringBuffer.toString();
	}
}
