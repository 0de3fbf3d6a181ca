/*
 * One recipient of a message sent from the candidate pages: id, name and photo url. Kept as JSON
 * in the page cache under "recipients" and shown in the recipient grid.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo;

import java.io.Serializable;

public class Recipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String photo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
