/*
 * Opens the app's SQLite database at schema version 1 and, the first time the database is created,
 * builds the single chat-history table from the column names held in the fields.
 */
package com.talvirex.speakz.chathistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatHistoryHelper extends SQLiteOpenHelper {


    private String tableName = "chatHistory";
    private String columnChatId = "chatId";
    private String columnToId = "toId";
    private String columnToName = "toName";
    private String columnFromId = "fromId";
    private String columnFromName = "fromName";
    private String columnMessage = "message";

    Context context;

    public ChatHistoryHelper(Context con) {
        // Version 1 is passed here, so onUpgrade runs only if this number is raised, and as
        // written it leaves existing tables as they are.
        super(con, "speakz_database", null, 1);
        context = con;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Id is declared INTEGER PRIMARY KEY, so SQLite fills it in itself when a row is inserted
        // without one; the other columns take their names from the fields above.
        String query = "CREATE TABLE " + tableName + " ( "
                + "Id INTEGER primary key , " + columnChatId
                + " INTEGER, " + columnToId + " INTEGER, " + columnToName
                + " TEXT, " + columnFromId + " INTEGER, " + columnFromName
                + " TEXT, " + columnMessage + " TEXT );";
        Log.v("Speakz","Creating chat history table db: "+query);
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
