// Stand-in for the host POS program's sales channel table (com.galdenix.beepos.bl.Channel).
package com.galdenix.beepos.bl;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Channel extends BTable implements Locatable {

    private static Channel instance;

    public Channel() {
        super(BDM.getDefault(), "channel", "id", "");
    }

    public static synchronized Channel getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Channel());
        }
        return instance;
    }

    public String getCode(long id) {
        return TableRows.getString(this, "id", id, "code");
    }

    public String getName(long id) {
        return TableRows.getString(this, "id", id, "name");
    }
}
