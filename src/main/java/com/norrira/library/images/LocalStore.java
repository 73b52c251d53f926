/*
 * Persists the SDK token, events and per-publisher event statistics as JSON strings in a key-value
 * Database, one table each. init makes the single instance and getInstance returns it, or null
 * before init. The token is also written to a backup database on external storage when one could
 * be opened, and reads fall back to it when the main copy is missing. Events and statistics live
 * only in the main database.
 */
package com.norrira.library.images;

import android.content.Context;
import android.os.Environment;

import com.norrira.library.util.db.DatabaseFactory;
import com.norrira.library.util.db.store.Database;
import com.norrira.library.models.store.Event;
import com.norrira.library.models.store.EventStatistics;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.ContextUtils;
import com.norrira.library.util.Logger;
import com.norrira.library.util.StringUtils;
import com.norrira.library.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalStore {

    private Database database;
    private Database backupDatabase;
    private static LocalStore instance = null;

    private LocalStore(Context context){
        // Exceptions while opening the main database are only logged, so construction always
        // completes.
        try {
            database = DatabaseFactory.create(context, "NorriraDatabase");
            database.createTable("token");
            database.createTable("event");
            database.createTable("event_statistics");

        }catch(Exception e){
            Logger.error("Exception when create store " + e.toString());
        }

        // create a backup database
        String backupPath = null;
        // The backup lives under the external storage root in norrira/<package name>, is made only
        // when the context is ready and storage is mounted, and holds just the token table.
        if(ContextUtils.isContextReady(context) && SystemUtils.isExternalStorageMounted()){
            backupPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            backupPath += ("/norrira/" + context.getPackageName());
            File dir = new File(backupPath);
            if(!dir.exists()){
                boolean success = new File(backupPath).mkdirs();
                Logger.info("Norrira database create backup " + (success ? "success" : "failed"));
            }

            try{
                backupDatabase = DatabaseFactory.create(context, backupPath, "NorriraBackupDatabase");
                backupDatabase.createTable("token");

            }catch (Exception e){
                Logger.error("Exception when create backup store " + e.toString());
            }
        }
    }

    public static LocalStore getInstance(){
        return instance;
    }

    /**
     * Synchronized and guarded by the null check, so later calls keep the first instance and
     * ignore their context.
     */
    public static synchronized void init(Context context){
        if(instance == null){
            instance = new LocalStore(context);
        }
    }

    public void saveToken(Token t){
        writeToken(t, database);

        if(backupDatabase != null){
            writeToken(t, backupDatabase);
        }
    }

    /**
     * Every token is stored under the single key default_token.
     */
    private void writeToken(Token token, Database database){
        String str = "";
        if(token != null){
            str  = token.toJsonString();
        }

        if(str != null){
            database.put("default_token", str, "token");
        }
    }

    /**
     * The backup is read only when the main read yields null.
     */
    public Token getToken(){
        Token result = readToken(database);
        if(result == null && backupDatabase != null){
            result = readToken(backupDatabase);
        }
        return result;
    }

    private Token readToken(Database database){
        return Token.fromJsonString(Token.class, database.get("default_token", "token"));
    }

    /**
     * Pending asks for report status 1 and reported asks for 2; in both, the argument is matched
     * against each event's appid.
     */
    public List<Event> getPendingEvents(String publisher){
        return queryEvents(publisher, 1);
    }

    public List<Event> getReportedEvents(String publisher){
        return queryEvents(publisher, 2);
    }

    /**
     * Reads the event table's entries and filters them in memory. Entries whose JSON does not
     * parse are skipped, and an empty list is returned when nothing matches.
     */
    public List<Event> queryEvents(String position, int status){
        List<Database.Entry> entries = database.query("", "event");
        List<Event> result = new ArrayList<Event>();
        if(entries != null){
            for(Database.Entry entry: entries){
                Event event = Event.fromJsonString(Event.class, entry.value);
                if(event == null){
                    continue;
                }
                // status 0 matches events of any report status
                if(status == 0 && StringUtils.equals(event.appid, position)){
                    result.add(event);
                }else{
                    if(status == event.reportStatus && StringUtils.equals(event.appid, position)) {
                        result.add(event);
                    }
                }

            }
        }

        return result;
    }

    /**
     * Returns null when nothing is stored under the publisher key.
     */
    public EventStatistics getEventStatistics(String publisher){
        String str = database.get(publisher, "event_statistics");
        EventStatistics statistics = null;

        if(str != null){
            statistics = EventStatistics.fromJsonString(EventStatistics.class, str);
        }

        return statistics;
    }

    /**
     * Each event is stored under its primaryId, and events whose JSON conversion gives null are
     * left out.
     */
    public void saveEvents(Event[] events){
        String str;
        for(Event e: events){
            str = e.toJsonString();
            if(str != null){
                database.put(e.primaryId, str, "event");
            }
        }
    }

    public void deleteEvents(Event[] events){
        for(Event e: events){
            database.remove(e.primaryId, "event");
        }
    }

    /**
     * A null statistics object or a null JSON string writes nothing; the key is the object's
     * primaryId, which getEventStatistics looks up by publisher.
     */
    public void saveEventStatistics(EventStatistics eventStatistics){
        String str = null;
        if(eventStatistics != null) {
            str = eventStatistics.toJsonString();
        }

        if(str != null){
            database.put(eventStatistics.primaryId, str, "event_statistics");
        }
    }
}
