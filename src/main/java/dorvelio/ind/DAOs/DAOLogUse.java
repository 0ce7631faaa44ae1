/*
 * Records usage logs in the default Realm database and also lists and clears them. insertLogUse
 * fills one new object inside a single transaction with the user's email, the Imobiliaria id, the
 * device model, locale, OS and app version, a timestamp, the location and the device type. Only
 * the three-argument constructor supplies the context and the two models that insert needs. Reads
 * return a copied list ordered by date_time, and the delete removes every log.
 */
package dorvelio.ind.DAOs;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.LogUse;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.GPSTracker;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DAOLogUse {
    private Realm realm;
    private Context context;
    private Imobiliaria imobiliaria;
    private Usuario usuario;

    public DAOLogUse(Context ct, Imobiliaria imobiliaria, Usuario usuario) {
        realm = Realm.getDefaultInstance();
        context = ct;
        this.imobiliaria = imobiliaria;
        this.usuario = usuario;
    }

    /**
     * With this constructor imobiliaria and usuario stay null, so insertLogUse writes nothing;
     * only reading and deleting work.
     */
    public DAOLogUse() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Insere um Log de uso do software
     */
    public void insertLogUse()
    {
        // When either model is missing, the call returns without writing and without any error.
        if(imobiliaria != null && usuario != null)
        {
            try
            {
                realm.beginTransaction();

                LogUse logUse = realm.createObject(LogUse.class);
                logUse.setEmail(usuario.email); //Email do usuario logado
                logUse.setReal_estate_id(imobiliaria.id); //id da Imobiliaria
                // A random UUID gives each log a distinct key, even when two logs share the same
                // second.
                logUse.setKey(UUID.randomUUID().toString());
                logUse.setDevice_model(Build.MODEL); //Tipo do celular (modelo)
                logUse.setLanguage(Locale.getDefault().toString()); //Linguagem padrao do aparelho
                // Joins the codename and the API level with a space; for example, "REL" and 19
                // give "REL 19".
                logUse.setOs_version(Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT); //Versao Android

                // The zero-padded, year-first pattern makes text order match time order.
                // findAllLogUse depends on this when it sorts date_time as a string.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //Data e hora do log
                Date date = new Date();

                logUse.setDate_time(formatter.format(date));

                try //Localizacoes
                {
                    GPSTracker gps = new GPSTracker(context);
                    Location loc = gps.getLocation();
                    // With no location fix the coordinates are left unset; they are written as
                    // empty strings only when the lookup throws.
                    if(loc != null)
                    {
                        logUse.setLatitude(String.valueOf(gps.getLatitude()));
                        logUse.setLongitude(String.valueOf(gps.getLongitude()));
                    }

                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    logUse.setLatitude("");
                    logUse.setLongitude("");
                }

                try //VersaoApp
                {
                    // versionCode is the integer build number of the installed package, stored
                    // here as text.
                    logUse.setApp_version(String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    logUse.setApp_version("");
                }

                //Tipo Device
                BeViewCache cache = BeViewCache.getApplication(context);
                if(cache.getIsPhone())
                {
                    logUse.setDevice_type("smartphone"); //Phone
                } else
                {
                    logUse.setDevice_type("tablet"); //Tablet
                }

                // An exception outside the two inner try blocks reaches the outer catch. That
                // catch cancels the transaction, so no partial log row is kept.
                realm.commitTransaction();

            } catch (Exception e) {
                realm.cancelTransaction();
                e.printStackTrace();
            }
        }
    }

    /**
     * Retorna a lista de Logs existentes no Banco de Dados
     */
    public List<LogUse> findAllLogUse() {

        List<LogUse> logUseList = new ArrayList<>();

        try
        {
            RealmResults<LogUse> results = realm.where(LogUse.class).findAll();
            // false requests descending order, so the newest log comes first.
            results.sort("date_time", false);

            logUseList.addAll(results);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return logUseList;
    }

    public void deleteAllLogUse()
    {
        try
        {
            realm.beginTransaction();
            // clear() on the full result set deletes every LogUse object, which is why it must run
            // inside the transaction.
            realm.where(LogUse.class).findAll().clear();
            realm.commitTransaction();

        } catch (Exception e) {
            realm.cancelTransaction();
            e.printStackTrace();
        }

    }

}
