package com.dorravex.OAConnect.model.note;

import com.dorravex.OAConnect.model.base.BaseModel;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 赊销资料（证件）。One entry of the "documents" list: its images in order, an image without url
 * is not uploaded yet. Two entries are equal when id and title are equal.
 */
public class NoteCreditModel extends BaseModel {
    public String id;
    public String title;
    public List<CreditImagesData> imageList = new ArrayList<CreditImagesData>();

    public static class CreditImagesData implements Serializable {
        public String id;
        public String url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteCreditModel)) {
            return false;
        }
        NoteCreditModel other = (NoteCreditModel) o;
        return (id == null ? other.id == null : id.equals(other.id))
                && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + (title == null ? 0 : title.hashCode());
    }
}
