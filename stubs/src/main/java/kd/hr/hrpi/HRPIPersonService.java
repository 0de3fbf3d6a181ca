/*
 * Stand-in for the HR person-information app's person service (IHRPIPersonService): answers
 * from hrpi_* rows in the store. A row is answered as a map of its field values by name: dates as
 * Date, flags as Boolean, localized texts as their text, and each reference x as "x_id" holding
 * its id.
 */
package kd.hr.hrpi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIPersonService {

    private HRPIPersonService() {
    }

    /** The hrpi_person row, or null. */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne(personId);
        return person == null ? null : toMap(person);
    }

    /** The person's primary hrpi_empposorgrel row, or null. */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        DynamicObject relation = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("id",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", true)});
        return relation == null ? null : toMap(relation);
    }

    /** The person's rows of an hrpi entity. */
    public static List<Map<String, Object>> listPersonAttachs(Long personId, String entityName) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entityName).query("id",
                new QFilter[]{new QFilter("person", "=", personId)})) {
            maps.add(toMap(row));
        }
        return maps;
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> raw = row.toRaw();
        Map<String, Object> map = new LinkedHashMap<>();
        for (DynamicProperty property : row.getDataEntityType().getPropertyList()) {
            String name = property.getName();
            switch (property.getKind()) {
                case REF:
                    map.put(name + "_id", raw.get(name));
                    break;
                case MLTEXT:
                    map.put(name, row.getString(name));
                    break;
                default:
                    map.put(name, raw.get(name));
            }
        }
        return map;
    }
}
