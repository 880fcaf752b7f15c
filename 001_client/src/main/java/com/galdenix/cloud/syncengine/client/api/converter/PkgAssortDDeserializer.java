/*
 * Upserts package-assortment detail lines from the "data" array into the PkgAssortD dataset, keyed
 * by the pair pkgassort_id and selection_id, and saves the dataset once after the loop. A line
 * that is found gets its qty overwritten from the payload, and a missing one is inserted. Lines
 * absent from the payload stay in the table. Only the boolean "status" is returned.
 */
package com.galdenix.cloud.syncengine.client.api.converter;

import com.galdenix.beepos.bl.PkgAssortD;
import com.galdenix.cloud.syncengine.client.model.PkgAssortDResult;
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
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Class ini di peruntukkan untuk proses deserialize data json ke instance
 * PkgAssortDResult
 *
 */
public class PkgAssortDDeserializer extends JsonDeserializer<PkgAssortDResult> {

    @Override
    public PkgAssortDResult deserialize(JsonParser jp, DeserializationContext dc)
            throws IOException, JsonProcessingException {
        /**
         * get instace model pkgassortd
         *
         */
        PkgAssortD dbPkgAssortD = PkgAssortD.getInstance();

        /**
         * get dataset dari model instance pkgassortd untuk parsing dari cloud
         *
         */
        DataSet dsPkgAssortD = dbPkgAssortD.getDataSet();

        /**
         * get node pkgassortd dari cloud
         *
         */
        JsonNode node = jp.getCodec().readTree(jp);

        PkgAssortDResult result = new PkgAssortDResult();
        JsonNode data = node.get("data");
        ArrayList<DataSet> dsList = new ArrayList<>();
        result.status = ((BooleanNode) node.get("status")).booleanValue();
        for (JsonNode pkgAssortD : data) {
            DataRow lookuprow = new DataRow(dsPkgAssortD, new String[]{"pkgassort_id", "selection_id"});
            lookuprow.setLong("selection_id", pkgAssortD.get("selection_id").longValue());
            lookuprow.setLong("pkgassort_id", pkgAssortD.get("pkgassort_id").longValue());
            // When the pair is found, the setters below update that row; otherwise a new row is
            // inserted and filled. Writing the key columns again on a found row changes nothing,
            // since they already equal the lookup values.
            if (!dsPkgAssortD.locate(lookuprow, Locate.FIRST)) {
                dsPkgAssortD.insertRow(false);
            }
            dsPkgAssortD.setLong("pkgassort_id", pkgAssortD.get("pkgassort_id").longValue());
            dsPkgAssortD.setLong("selection_id", pkgAssortD.get("selection_id").longValue());
            // qty arrives as a JSON string and BigDecimal parses it exactly, so "2.50" keeps its
            // scale of 2.
            dsPkgAssortD.setBigDecimal("qty", new BigDecimal(pkgAssortD.get("qty").textValue()));

        }

        /**
         * proses insert atau update data ke database pada table
         * pkgassortd
         *
         */
        dsList.add(dsPkgAssortD);
        DataSet[] arrayOfDs = new DataSet[dsList.size()];
        dsList.toArray(arrayOfDs);
        BDM.getDefault().getDatabase().saveChanges(arrayOfDs, true);
        dsList.clear();
        return result;
    }
}
