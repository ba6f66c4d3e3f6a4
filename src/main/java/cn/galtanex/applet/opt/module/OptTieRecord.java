/*
 * Pairs an id name with a foreign id name, both given to the constructor and changeable through
 * Lombok setters.
 */
package cn.galtanex.applet.opt.module;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OptTieRecord {

    private String idName;

    private String foreignIdName;

    public OptTieRecord(String idName, String foreignIdName){
        this.foreignIdName = foreignIdName;
        this.idName = idName;
    }

}
