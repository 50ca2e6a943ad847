/*
 * Serves a local folder as a document tree to code running under Robolectric: pick registers this
 * provider over the folder and returns the tree URI a folder picker hands back. Every document id
 * resolves through file() against that one folder, "root" being the folder and "root/NAME" a file
 * directly in it, so only one level is served. Queries answer with MatrixCursor rows built from
 * the real files, createDocument makes an empty file and openDocument opens it, so callers can
 * list, create and write files through DocumentsContract.
 */
package phone;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The phone's document storage and its folder picker: one folder offered as a document tree.
 * Document ids are "root" and "root/NAME" for the files in it.
 */
public class FolderDocuments extends DocumentsProvider {

    public static final String AUTHORITY = "phone.documents";
    /**
     * Static so the provider instance Robolectric creates sees the folder set by pick; each pick
     * replaces it.
     */
    private static File root;

    /** Serves the folder and returns the tree URI the picker hands back when it is chosen. */
    public static Uri pick(File folder) {
        // Set before the provider is created so its first query already resolves against this
        // folder.
        root = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // DocumentsProvider rejects provider info that is not exported, does not grant URI
        // permissions or is not guarded by MANAGE_DOCUMENTS for both read and write.
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocuments.class).create(info);
        // The tree names document id "root", which file() maps back to the folder.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    private static File file(String documentId) {
        // Strips the "root/" prefix; "root/a.bak" becomes the file a.bak inside the folder.
        return documentId.equals("root") ? root : new File(root, documentId.substring("root/".length()));
    }

    private static void addRow(MatrixCursor rows, String documentId) {
        File file = file(documentId);
        // Every row reports write and create support; anything that is not a directory gets a
        // generic binary MIME type.
        rows.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE,
                        file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static MatrixCursor rows(String[] projection) {
        // A null projection means all columns, here the six that addRow fills.
        return new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS,
                Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No roots are listed; the folder is reached only through the tree URI from pick.
        return new MatrixCursor(projection != null ? projection : new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor rows = rows(projection);
        addRow(rows, documentId);
        return rows;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor rows = rows(projection);
        // Each child becomes a "root/NAME" id whatever the parent id is, matching the one-level
        // layout.
        for (String name : file(parentDocumentId).list()) {
            addRow(rows, "root/" + name);
        }
        return rows;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        try {
            // createNewFile leaves an existing file in place, so a name already present yields the
            // id of that file.
            new File(file(parentDocumentId), displayName).createNewFile();
        } catch (IOException e) {
            // Rethrown as FileNotFoundException because that is the only checked exception the
            // overridden method declares.
            throw new FileNotFoundException(e.getMessage());
        }
        return "root/" + displayName;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A plain prefix test: "root/x" is a child of "root", and any id counts as a child of
        // itself.
        return documentId.startsWith(parentDocumentId);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // parseMode turns a mode string such as "w" or "rw" into the open flags.
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
