/*
 * Builds an in-memory cursor listing the direct contents of one folder from a cursor of file paths
 * in its _data column. A ".." parent row comes first when the folder has a parent. Then comes one
 * row per distinct subfolder and then one row per file, each group sorted by lower-cased name. The
 * source cursor is read from its current position onward and closed once the rows are built.
 */
package com.lanbetor.music.settings;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

final class FileListCursor extends MatrixCursor
{
    /**
     * Each row holds an id, full path, display name and type (PARENT_FOLDER, FOLDER or
     * AUDIO_FILE); FileListAdapter checks these type strings.
     */
    private static final String COLUMNS[] = {
        "_id", "_data", "FILE_NAME", "FILE_TYPE"
    };

    public FileListCursor(Cursor cursor, File file)
    {
        super(COLUMNS);
        int prefixLength;
        String path = file.getPath();
        if(file.getParentFile() != null)
            addRow(new Object[] {
                Long.valueOf(0L), null, "..", "PARENT_FOLDER"
            });
        // With no source cursor, the result holds only the parent row, if there is one.
        if(cursor == null)
            return;
        // prefixLength skips the folder path plus one separator. For "/sdcard/Music" that is 13 +
        // 1 = 14, so in "/sdcard/Music/Rock/a.mp3" the name part starts at "Rock/a.mp3".
        if(path.endsWith(File.separator))
            prefixLength = path.length();
        else
            prefixLength = 1 + path.length();
        int dataColumn = cursor.getColumnIndexOrThrow("_data");
        // Keyed by lower-case name so folders and files come out sorted, case-insensitively
        TreeMap folders = new TreeMap();
        TreeMap files = new TreeMap();
        do
        {
            if(!cursor.moveToNext())
                break;
            String filePath = cursor.getString(dataColumn);
            // A separator after the prefix means the file sits in a subfolder, so only the first
            // segment becomes a folder row. For example, "Rock/a.mp3" yields folder "Rock" with
            // path "/sdcard/Music/Rock".
            int separatorIndex = filePath.indexOf(File.separatorChar, prefixLength);
            if(separatorIndex != -1)
            {
                String folderName = filePath.substring(prefixLength, separatorIndex);
                String folderKey = folderName.toLowerCase();
                // Only the first file seen in a folder creates its row, so folder names that
                // differ only in case collapse into one.
                if(folders.get(folderKey) == null)
                {
                    Object folderRow[] = new Object[4];
                    // Ids are the source position plus one, which leaves 0 for the parent row.
                    folderRow[0] = Long.valueOf(1 + cursor.getPosition());
                    folderRow[1] = filePath.substring(0, separatorIndex);
                    folderRow[2] = folderName;
                    folderRow[3] = "FOLDER";
                    folders.put(folderKey, folderRow);
                }
            } else
            {
                String fileName = filePath.substring(prefixLength);
                Object fileRow[] = new Object[4];
                fileRow[0] = Long.valueOf(1 + cursor.getPosition());
                fileRow[1] = filePath;
                fileRow[2] = fileName;
                fileRow[3] = "AUDIO_FILE";
                // File names that match apart from case share a key, so a later file replaces the
                // earlier one.
                files.put(fileName.toLowerCase(), fileRow);
            }
        } while(true);
        for(Iterator folderIterator = folders.entrySet().iterator(); folderIterator.hasNext(); addRow((Object[])((java.util.Map.Entry)folderIterator.next()).getValue()));
        Iterator fileIterator = files.entrySet().iterator();
        do
        {
            if(!fileIterator.hasNext())
                break;
            java.util.Map.Entry entry = (java.util.Map.Entry)fileIterator.next();
            addRow((Object[])entry.getValue());
        } while(true);
        cursor.close();
    }
}
