/*
 * Reads package-assortment/branch pairs from the "data" array, adds each pair not already present
 * to the PkgAssortBranch dataset, then saves the dataset. Existing pairs are left untouched and
 * pairs missing from the payload are not removed, so this sync only adds links. The returned
 * PkgAssortBranchResult carries just the response's boolean "status".
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.bee.bl.PkgAssortBranch;
import com.galdenix.cloud.syncengine.client.model.PkgAssortBranchResult;
import com.galdenix.lib.data.BDM;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class ini di peruntukkan untuk proses deserialize data json ke instance
 * PkgAssortBranchResult
 *
 */
public class PkgAssortBranchDeserializer extends JsonDeserializer<PkgAssortBranchResult> {

    @Override
    public PkgAssortBranchResult deserialize(JsonParser jp, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        /**
         * get instace model pkgassort_branch
         *
         */
        PkgAssortBranch dbPkgAssortBranch = PkgAssortBranch.getInstance();

        /**
         * get dataset dari model instance untuk parsing dari cloud
         *
         */
        DataSet dsPkgAssortBranch = dbPkgAssortBranch.getDataSet();

        /**
         * get node pkgassort_branch dari cloud
         *
         */
        JsonNode node = jp.getCodec().readTree(jp);

        PkgAssortBranchResult result = new PkgAssortBranchResult();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        // An empty "data" array inserts nothing, but the save below still runs.
        for (JsonNode pkgAssortBranch : data) {
            // The lookup covers both key columns, so a match needs pkgassort_id and branch_id
            // equal together; pair (5, 2) is not found just because (5, 3) exists.
            DataRow lookuprow = new DataRow(dsPkgAssortBranch, new String[]{"pkgassort_id", "branch_id"});
            lookuprow.setLong("pkgassort_id", pkgAssortBranch.get("pkgassort_id").longValue());
            lookuprow.setLong("branch_id", pkgAssortBranch.get("branch_id").longValue());
            if (!dsPkgAssortBranch.locate(lookuprow, Locate.FIRST)) {
                // The new row gets only the two key columns; no other field of the element is
                // copied.
                dsPkgAssortBranch.insertRow(false);
                dsPkgAssortBranch.setLong("pkgassort_id", pkgAssortBranch.get("pkgassort_id").longValue());
                dsPkgAssortBranch.setLong("branch_id", pkgAssortBranch.get("branch_id").longValue());

            }
        }

        /**
         * proses insert atau update data ke database pada table
         * pkgassort_branch
         *
         */
        dsList.add(dsPkgAssortBranch);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        // The single dataset is wrapped in a one-element array because saveChanges takes an array
        // of datasets.
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        return result;
    }
}
