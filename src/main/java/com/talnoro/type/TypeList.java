package com.talnoro.type;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Types keyed by name, so two types with the same name cannot both be held.
 */
public class TypeList {
    private final Map<String, Type> m_typeMap = new HashMap<String, Type>();

    /** Don't use this method for getting or putting values from/into the type
     * list, please use the explicit methods below */
    protected Map<String, Type> getTypeMap() {
        return m_typeMap;
    }

    /**
     * First one wins: a later type with an already present name is ignored, not replaced.
     */
    public void addType(Type type){
        //the type is added only if the list doesn't contain it.
        if(!containsType(type)){
            getTypeMap().put(type.getName(), type);
        }
    }
    public Type removeType(String name){
        return getTypeMap().remove(name);
    }

    public Type getType(String name){
        return getTypeMap().get(name);
    }

    public boolean containsType(Type type){
        return getTypeMap().containsKey(type.getName());
    }

    /**
     * Iteration order follows HashMap and is not insertion order.
     */
    public Iterator<Type> getTypes(){
        return getTypeMap().values().iterator();
    }

    public void addTypeList(TypeList typeList){

        // A null list is treated as empty.
        if(typeList != null){
            Iterator<Type> types = typeList.getTypeMap().values().iterator();

            while(types.hasNext()){
                addType(types.next());
            }
        }
    }
}
