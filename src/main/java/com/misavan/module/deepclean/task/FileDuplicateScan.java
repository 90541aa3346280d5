/*
 * Finds document files under external storage whose contents match another such file.
 * doInBackground first lets scanFile walk the tree recursively, appending each accepted file to
 * the itemfiles field. It then drops repeated entries through the newItemfile field, sorts by byte
 * size with the largest first, and clears newItemfile so that getFileDuplicate can reuse it as the
 * output list. Both list fields are scratch state shared by these steps, so scanFile must finish
 * before the sort, and getFileDuplicate must run only on the sorted, de-duplicated list.
 */
package com.misavan.module.deepclean.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.misavan.module.deepclean.Callback.IScanFile;
import com.misavan.module.deepclean.Utils.FindFileUtils;
import com.misavan.module.deepclean.model.Itemfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans external storage for document files, drops repeated entries, orders them largest first,
 * then keeps only files that FindFileUtils.compareContent reports equal to another file. The result
 * reaches IScanFile.onFinish on the main thread.
 */
public class FileDuplicateScan extends AsyncTask<Void, Void, List<Itemfile>> {

    private int type;
    private IScanFile iScanFile;
    /**
     * Collects every accepted file during scanFile, then is rebuilt as the de-duplicated,
     * size-descending list that getFileDuplicate walks.
     */
    private ArrayList<Itemfile> itemfiles = new ArrayList<>();
    /**
     * Used twice: first as the de-duplication buffer, then, after being cleared, as the list of
     * duplicate files returned to the callback.
     */
    private ArrayList<Itemfile> newItemfile = new ArrayList<>();

    public FileDuplicateScan(IScanFile iScanFile) {
        this.iScanFile = iScanFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Itemfile> doInBackground(Void... voids) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        scanFile(file);
        // contains relies on Itemfile's equals, so this keeps the first occurrence of each equal
        // entry in scan order; the loop is quadratic in the number of files.
        for (int i = 0; i < itemfiles.size(); i++) {
            if (!newItemfile.contains(itemfiles.get(i)))
                newItemfile.add(itemfiles.get(i));
        }

        // Copies the de-duplicated entries back so the sort and the pairwise comparison both run
        // on itemfiles.
        itemfiles.clear();
        itemfiles.addAll(newItemfile);
        //sort list
        Collections.sort(itemfiles, new Comparator<Itemfile>() {
            @Override
            public int
            compare(Itemfile lhs, Itemfile rhs) {
                // size holds the byte length as a decimal string written by getInfoValue, so
                // Long.valueOf parses it back to a number before comparing.
                return Long.valueOf(lhs.size).compareTo(
                        Long.valueOf(rhs.size));
            }
        });
        // The sort is ascending and stable, so reversing puts the largest first and leaves equal
        // sizes in the opposite of their scan order. Example: sizes 100, 300, 200 sort to 100,
        // 200, 300 and reverse to 300, 200, 100.
        Collections.reverse(itemfiles);
        // Must be emptied here, because getFileDuplicate tests isEmpty in its first branch and
        // starts a group only from files not yet in newItemfile.
        newItemfile.clear();
        getFileDuplicate();
        return newItemfile;
    }

    @Override
    protected void onPostExecute(List<Itemfile> itemfiles) {
        iScanFile.onFinish(itemfiles);
        super.onPostExecute(itemfiles);
    }

    /**
     * Compares each file with every later file in the list. On a match (compareContent returns 0),
     * file i is added once, followed by each matching j. A file that is already in the output does
     * not start a new group.
     */
    public void getFileDuplicate() {
        FindFileUtils findFileUtils = new FindFileUtils();

        for (int i = 0; i < itemfiles.size(); i++) {
            File file = new File(itemfiles.get(i).pathFile);
            // Example with sorted entries A(300), B(300), C(100), where A and B have equal
            // content: i=0 sees an empty list, matches B and adds A then B; i=1 skips B because it
            // is already present; i=2 compares C with nothing later, so the result is [A, B]. n
            // files cost up to n(n-1)/2 content comparisons.
            if (newItemfile.isEmpty()) {
                for (int j = i + 1; j < itemfiles.size(); j++) {
                    File candidate = new File(itemfiles.get(j).pathFile);
                    int c = findFileUtils.compareContent(file, candidate);
                    // A candidate whose size string is "0" is never added, even when
                    // compareContent returns 0, so empty files do not pair up.
                    if (c == 0 && !itemfiles.get(j).size.equals("0")) {
                        type = 0;
                        // i is added only before its first match, so a file with several matches
                        // appears once, followed by each of its matches.
                        if (!newItemfile.contains(itemfiles.get(i)))
                            newItemfile.add(itemfiles.get(i));
                        newItemfile.add(itemfiles.get(j));


                    } else type = 1;
                }
            } else {
                // Files already placed in a group are not compared again, so no second group
                // starts from a member of an earlier one.
                if (!newItemfile.contains(itemfiles.get(i))) {
                    for (int j = i + 1; j < itemfiles.size(); j++) {
                        File candidate = new File(itemfiles.get(j).pathFile);
                        int c = findFileUtils.compareContent(file, candidate);
                        if (c == 0 && !itemfiles.get(j).size.equals("0")) {
                            if (!newItemfile.contains(itemfiles.get(i)))

                                newItemfile.add(itemfiles.get(i));

                            newItemfile.add(itemfiles.get(j));
                        } else {
                            type = 1;
                        }
                    }
                }

            }


        }
        for (int i = 0; i < newItemfile.size(); i++) {

        }
    }


    /**
     * Recursively walks directory, appending matching files to the itemfiles field and returning
     * that same field; listFiles gives null for an unreadable directory, which is then skipped.
     * The outer name test admits only pdf, txt, doc, docx, xlsx and pptx names, and each admitted
     * name passes exactly one inner test, so a file is added once per scan.
     */
    public ArrayList<Itemfile> scanFile(File directory) {
        File listFile[] = directory.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    scanFile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".pdf") || listFile[i].getName().endsWith(".txt") || listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".docx") || listFile[i].getName().endsWith(".xlsx") || listFile[i].getName().endsWith(".pptx")) {
                        Itemfile itemfile = new Itemfile();
                        if (listFile[i].getName().endsWith(".pdf") || listFile[i].getName().endsWith(".pdf")) {
                            // replace removes every occurrence, not only the suffix: "a.pdf.pdf"
                            // becomes "a".
                            itemfile.nameFile = listFile[i].getName().replace(".pdf", "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "pdf";
                            itemfiles.add(itemfile);

                        }
                        String endFile = ".txt";
                        if (listFile[i].getName().endsWith(".txt") || listFile[i].getName().endsWith(".txt")) {

                            itemfile.nameFile = listFile[i].getName().replace(endFile, "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "txt";
                            itemfiles.add(itemfile);


                        }
                        endFile = ".xps";
                        if (listFile[i].getName().endsWith(".xps") || listFile[i].getName().endsWith(".xps")) {

                            itemfile.nameFile = listFile[i].getName().replace(endFile, "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "xps";
                            itemfiles.add(itemfile);

                        }
                        endFile = ".odt";
                        if (listFile[i].getName().endsWith(".odt") || listFile[i].getName().endsWith(".odt")) {

                            itemfile.nameFile = listFile[i].getName().replace(endFile, "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "odt";
                            itemfiles.add(itemfile);

                        }
                        endFile = ".html";
                        if (listFile[i].getName().endsWith(".html") || listFile[i].getName().endsWith(".html")) {

                            itemfile.nameFile = listFile[i].getName().replace(endFile, "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "html";
                            itemfiles.add(itemfile);

                        }
                        endFile = ".xml";
                        if (listFile[i].getName().endsWith(".xml") || listFile[i].getName().endsWith(".xml")) {

                            itemfile.nameFile = listFile[i].getName().replace(endFile, "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "xml";
                            itemfiles.add(itemfile);

                        }
                        if (listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".docx")) {

                            // The regex strips only a trailing .doc or .docx, so "notes.docx"
                            // becomes "notes"; both extensions are labelled "docx".
                            itemfile.nameFile = listFile[i].getName().replaceAll("\\.docx?$", "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "docx";
                            itemfiles.add(itemfile);

                        }
                        if (listFile[i].getName().endsWith(".xlsx") || listFile[i].getName().endsWith(".xlsx")) {

                            itemfile.nameFile = listFile[i].getName().replace(".xlsx", "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "xlsx";
                            itemfiles.add(itemfile);

                        }
                        if (listFile[i].getName().endsWith(".pptx") || listFile[i].getName().endsWith(".pptx")) {

                            itemfile.nameFile = listFile[i].getName().replace(".pptx", "");
                            getInfoValue(itemfile, listFile, i);
                            itemfile.typeFile = "pptx";
                            itemfiles.add(itemfile);

                        }

                    }


                }
            }
        }
        return itemfiles;
    }

    /**
     * Fills the entry from listFile[i]: the absolute path, the byte length as a decimal string,
     * and the last-modified time as yyyy-MM-dd in the device's default time zone.
     */
    private void getInfoValue(Itemfile itemfile, File[] listFile, int i) {

        itemfile.pathFile = listFile[i].getAbsolutePath();
        itemfile.size = String.valueOf(listFile[i].length());


        long date = listFile[i].lastModified();
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        // format receives the long boxed as a Long, which DateFormat treats as milliseconds since
        // the epoch.
        itemfile.timeDate = simple.format(date);
    }
}
