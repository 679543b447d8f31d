package br.com.elvodor.flexapi.agentadapter;

/**
 * Holds only the key. Which record matches depends on how the other object's equals treats a
 * string.
 */
public class FindRecord{
    private String key;
    
    public FindRecord(String key){
        this.key = key;
    }
    
    // delegates to the other object, so a record compares itself against the key string
    public boolean equals(Object other){
        return other.equals(key);
    }
}
