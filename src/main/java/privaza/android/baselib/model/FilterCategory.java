package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A filter group as the filter screen edits it; clone() takes the snapshot it compares with. */
public interface FilterCategory extends Serializable {

    String getName();

    ArrayList<FeatureField> getValues();

    /**
     * Stored by the editor, not computed from getValues().
     */
    int getSelectedCount();

    void setSelectedCount(int selectedCount);

    Object clone();
}
