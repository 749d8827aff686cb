/*
 * Holds one collected item with its owner, title and time, plus an enum that maps the idtype
 * string to a collection kind.
 */
package com.garrora.kaoyanpro.model;

public class CollectionEntity extends BaseDataProvider {
    
    public String collid;
    public String id;
    public String idtype;
    public String uid;
    public String uname;
    public String title;
    public String time;
    @Override
    public String toString() {
        return "CollectionEntity [collid=" + collid + ", id=" + id + ", idtype=" + idtype
                + ", uid=" + uid + ", uname=" + uname + ", title=" + title + ", time=" + time + "]";
    }
    
    /**
     * Each constant keeps a string code; ALL uses "0", while the others use short strings such as
     * "tid".
     */
    public enum CollectionTypeEnum{
        ALL("0"),
        NEWS("newsid"),
        THREAD("tid"),
        URL("url"),
        ALBUM("albumid"),
        BLOG("blogid"),
        FORUM("fid"),
        GROUP("gid"),
        OTHER("other");
        String value;
        CollectionTypeEnum(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
        
        /**
         * Scans every constant for an exact, case-sensitive match. "tid" gives THREAD, while null
         * or an unknown value such as "xyz" falls back to NEWS, never ALL.
         */
        public static CollectionTypeEnum getCollectionType(String value){
            CollectionTypeEnum type = CollectionTypeEnum.NEWS;
            for (CollectionTypeEnum temp : CollectionTypeEnum.values()) {
                if (temp.getValue().equals(value)) {
                    type = temp;
                    break;
                }
            }
            return type;
        }
        
    }
    
    /**
     * Resolves idtype through the static lookup, so a missing idtype also reads as NEWS.
     */
    public CollectionTypeEnum getCollectionType(){
        return  CollectionTypeEnum.getCollectionType(idtype);
    }
    
}
