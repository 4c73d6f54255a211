/*
 * Parses the unpacked content XML into a ContentDocument inside a section update handled by
 * DataHelper. All stored sections are flagged for deletion when the task is created, not when it
 * runs. A parse error reverts that flagging, and success commits the change.
 */
package eu.europa.ec.ehic.tasks;

import android.content.Context;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.parser.ContentDocument;
import eu.europa.ec.ehic.provider.DataHelper;

import java.io.File;

public class ParseContentTask extends ParseTask {

    /**
     * The path is fixed when the task is created and points into the content folder that UnzipTask
     * extracts into.
     */
    private File file = new File(EHICApplication.getInstance().getRootDirectory() + "/content/EHIC-Content.xml");
    private ContentDocument contentDocument;

    public ParseContentTask(Context context, ParseTask.OnParseListener listener) {
        super(listener);
        DataHelper.flagAllSectionsForDeletion(EHICApplication.getInstance());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        contentDocument = new ContentDocument();
        try {
            contentDocument.parseXML(file);
        } catch (Exception e) {
            e.printStackTrace();
            DataHelper.revertSections(EHICApplication.getInstance());
            return false;
        }
        Log.v(this.getClass().getName(), "Done parsing");
        DataHelper.commitSectionChange(EHICApplication.getInstance());

        return true;
    }

    /**
     * Null until doInBackground has run.
     */
    public ContentDocument getContentDocument() {
        return contentDocument;
    }
}
