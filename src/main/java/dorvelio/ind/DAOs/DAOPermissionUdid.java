/*
 * Saves per-device permission records in the default Realm database and lists or clears them. Each
 * record holds an id, an agency id, an email and its own list of permissions. An insert copies
 * every incoming Permission into a new managed object, inside the same transaction as the record
 * that links to them.
 */
package dorvelio.ind.DAOs;

import dorvelio.ind.models.Permission;
import dorvelio.ind.models.PermissionUdid;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DAOPermissionUdid {
    private Realm realm;

    public DAOPermissionUdid() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Insere uma PermissaoUdid no Banco de Dados
     */
    public void insertPermissionUdid(long udid_id, long real_estate_id, String email, RealmList<Permission> permissions)
    {
        try
        {
            realm.beginTransaction();
            PermissionUdid permissionUdid = realm.createObject(PermissionUdid.class);
            permissionUdid.setUdid_id(udid_id);
            permissionUdid.setReal_estate_id(real_estate_id);
            permissionUdid.setEmail(email);
            // convertToRealm creates Realm objects, so it can only run while this write
            // transaction is open.
            permissionUdid.setPermissions(convertToRealm(permissions));
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        }


    }

    /**
     * Retorna a lista de Permissoes existentes no Banco de Dados
     */
    public List<PermissionUdid> findAllPermissionUdid(){
        // This method has no catch block, so a Realm exception here reaches the caller instead of
        // producing an empty list.
        List<PermissionUdid> permissionUdidList = new ArrayList<>();

        RealmResults<PermissionUdid> results = realm.where(PermissionUdid.class).findAll();
        // false requests descending udid_id order.
        results.sort("udid_id", false);

        permissionUdidList.addAll( results );
        return permissionUdidList;
    }

    /**
     * Converter o valor de uma lista de um determiando Model para ser armazenada em um atributo deste Model
     */
    private RealmList<Permission> convertToRealm(RealmList<Permission> permissions) {
        // Builds a fresh list of new managed Permission objects that copy only id and alias, so
        // the stored record shares no objects with the caller's list. An empty input gives an
        // empty list. A null input throws, which cancels the surrounding insert.
        RealmList<Permission> new_list = new RealmList<>();

        for (int i = 0; i < permissions.size(); i++) {
            Permission permission = realm.createObject(Permission.class);

            permission.setId(permissions.get(i).getId());
            permission.setAlias(permissions.get(i).getAlias());

            new_list.add(permission);
        }

        return new_list;
    }

    public void deleteAllPermissionUdid()
    {
        try
        {
            realm.beginTransaction();
            // The query selects only PermissionUdid objects, and clear() removes all of them.
            realm.where(PermissionUdid.class).findAll().clear();
            realm.commitTransaction();

        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        }

    }

}
