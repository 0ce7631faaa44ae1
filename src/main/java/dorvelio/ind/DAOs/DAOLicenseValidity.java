/*
 * Stores, lists and clears license-validity records in the default Realm database. Each write runs
 * in a transaction on the instance opened by the constructor. If anything throws, the transaction
 * is cancelled, so a failed call leaves the store unchanged, and the error is printed rather than
 * rethrown.
 */
package dorvelio.ind.DAOs;

import dorvelio.ind.models.LicenseValidity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DAOLicenseValidity {
    private Realm realm;

    public DAOLicenseValidity() {
        // Realm instances are tied to the thread that opened them, so this object has to be used
        // on the thread that built it.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Insere um registro de validade da licenca
     */
    public void insertLogUse(boolean license_expired, String date)
    {
        try
        {
            realm.beginTransaction();

            LicenseValidity licenseValidity = realm.createObject(LicenseValidity.class);
            licenseValidity.setDate_time(date); //Data e hora do log
            licenseValidity.setLicense_expired(license_expired); //validade da licenca

            realm.commitTransaction();

        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Retorna a lista de registros de validade existentes no Banco de Dados
     */
    public List<LicenseValidity> findAllLogUse() {

        List<LicenseValidity> licenseValidityList = new ArrayList<>();

        try
        {
            RealmResults<LicenseValidity> results = realm.where(LicenseValidity.class).findAll();
            // false requests descending order on the date_time text, so results come out newest
            // first only when callers pass dates in a fixed-width, year-first format.
            results.sort("date_time", false);

            licenseValidityList.addAll(results);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return licenseValidityList;
    }

    public void deleteAllLicenseValidity()
    {
        try
        {
            realm.beginTransaction();
            realm.where(LicenseValidity.class).findAll().clear();
            realm.commitTransaction();

        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        }

    }
}
