/*
 * Stand-in for the sibling recruitment-base app's resume metadata: the sub-page entities of a
 * resume entity, read from the tsrbd_rsmentry rows of that entity and type in stored order.
 */
package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class ResumeMetadataService {

    private ResumeMetadataService() {
    }

    public static List<String> getAllEntry(String entity, String type) {
        QFilter[] filters = {new QFilter("mainentity", "=", entity), new QFilter("type", "=", type)};
        return DataStore.get().query("tsrbd_rsmentry", filters, null).stream()
                .map(row -> row.getString("entry")).collect(Collectors.toList());
    }
}
