package jet.export.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jet.bean.PDFParameter;
import jet.export.ExpException;

/**
 * The PDFSpliter class is used to split PDF files which exceed the limit
 * size into several other files.
 *
 */
public class PDFSpliter 
{
    private long maxFileSize;                   //the max size that a split file can have
    private int pagesPerFile;                   //the pages that a split file can have, computed by maxFileSize
    private String sourceFileName;              //the source file name
    private List sourceFiles;                   //sourceFileName in a list
    private int totalPages;                     //total pages of source file
    private String tempFileName;                //temp file name
    PDFParameter parameter;                     //parameter for exporter
    private PDFImporter importer;				//pdf importer

    /**
     * Construct a new <code>PDFSpliter<code> with specified temp file names,
     * and a <code>PDFParameter</code>
     *
     * @param splitedFileNames A list that contains split file names
     * @param param A PDFParameter object
     */
    public PDFSpliter(List splitedFileNames, PDFParameter param)
    {
        parameter = param;
        // The list is kept, not copied. A successful split replaces its first entry with the chunk
        // names.
        sourceFiles = splitedFileNames;
    }

    /**
     * To initiate PDFSpliter
     * @throws ExpException if any problem happens
     */
    void init() throws ExpException
    {
        importer = null;
        // Only the first entry is split. A missing or empty file leaves importer null and the size
        // fields as they were.
        sourceFileName = (String)sourceFiles.get(0);
        long length = fileLength(sourceFileName);
        if(length > 0)
        {
            maxFileSize = toBytes(parameter.getMaxSizeOfOneFile());
            importer = new PDFImporter(parameter);
            importer.openSourcePDFFile(sourceFileName);
            totalPages = importer.getTotalPagesNumberOfSourcePDF();
            computePagesPerFile(length);
        }
    }

    /**
     * To compute the pages per split file
     * @param dataSize the length of the original file
     */
    void computePagesPerFile(long dataSize)
    {
        // Estimates pages per chunk from the average page size. E.g. 5,000,000 bytes over 100
        // pages is 50,000 per page, so a 200,000 byte limit gives 4. The result is at least 1.
        pagesPerFile = (int)(maxFileSize / (dataSize / totalPages)) ;
        if(pagesPerFile == 0)
            pagesPerFile = 1;
    }

    /**
     * To split an original PDF file to several chunks
     *
     * @return true if splited successfully, false if failed
     * @throws ExpException if any problem happens
     */
    public boolean split() throws ExpException
    {
        init();
        if(importer == null)
            return false;
        boolean result = false;
        int  beginPage = 1;
        int  endPage = 0;
        int   fileOrder = 0;
        List splitFiles = new ArrayList();
        String temp = null;

        while(true)
        {
            fileOrder++;
            // The first guess spans pagesPerFile + 1 pages, capped at totalPages. E.g. begin 1
            // with 4 per file ends at 5. The size check below then trims or grows it.
            endPage = computeEndPage(beginPage);
            temp = splitFileName(fileOrder);
            deleteFile(temp);
            importer.importPDFFile(temp, beginPage, endPage);
            long length = fileLength(temp);

            // A chunk exactly at the limit is kept as is.
            if(length > maxFileSize)
            {
                endPage = reducePages(temp, beginPage, endPage);
            }else
            if(length < maxFileSize)
            {
                endPage = expandPages(temp, beginPage, endPage);
            }

            if(endPage == totalPages)
            {
                result = true;
                splitFiles.add(temp);
                break;
            }else
            if(endPage == -1)
            {
                break;
            }
            beginPage = endPage + 1;
            splitFiles.add(temp);
        }
        importer.closeSourcePDFFile();
        // Only a run that reached the last page renames the chunks and deletes the source.
        // Otherwise the source stays, and the chunks written so far keep their "_n" names.
        if(result)
        {
            renameSplitFiles(sourceFiles, splitFiles);
            deleteFile(sourceFileName);
        }
        return result;
    }

    /**
     * transfer the user specified max size to bytes (multiplied by 1000)
     *
     * @param maxSize the max size the user specified, -1 for none
     * @return the size in bytes form
     */
    static int toBytes(int maxSize)
    {
        int result = 0;
        if(maxSize != -1)
        {
            // E.g. 200 becomes 200,000, and -1 gives 0.
            result = maxSize * 1000 * 1;
        }
        return result;
    }

    /**
     * reduce pages to make the temp file's length smaller than max size
     *
     * @param tempFile the temp file name
     * @param beginPageNum the begin page number of the temp file
     * @param endPageNum   the end page number of the temp file
     * @return endPageNum  the new end page number
     * @throws ExpException if any problem happens
     */
    int reducePages(String tempFile, int beginPageNum, int endPageNum) throws ExpException
    {
        long length = 0;
        // Drops one page at a time from the end and re-imports. It stops at a single page even if
        // that page alone is over the limit.
        while(beginPageNum != endPageNum)
        {
            endPageNum--;
            deleteFile(tempFile);
            importer.importPDFFile(tempFile, beginPageNum, endPageNum);
            length = fileLength(tempFile);
            if(length <= maxFileSize)
            {
                break;
            }
        }
        return endPageNum;
    }

    /**
     * expand pages to make the temp file's length as close as possible to the max size
     *
     * @param tempFile  the temp file name
     * @param beginPageNum  the begin page number of the temp file
     * @param endPageNum    the end page number of the temp file
     * @return endPageNum   the new end page number
     * @throws ExpException if any problem happens
     */
    int expandPages(String tempFile, int beginPageNum, int endPageNum) throws ExpException
    {
        long length = 0;
        while(endPageNum != totalPages)
        {
            // The current chunk is kept as tempFile.temp so the last size that fit can be restored
            // when a larger attempt overflows.
            moveToTemp(tempFile);
            // beginPageNum and endPageNum only meet here when the chunk started as one page, so a
            // single-page chunk is never grown.
            if(beginPageNum == endPageNum)
            {
                restoreFromTemp(tempFile);
                break;
            }
            endPageNum++;
            importer.importPDFFile(tempFile, beginPageNum, endPageNum);
            length = fileLength(tempFile);
            if(length > maxFileSize)
            {
                restoreFromTemp(tempFile);
                endPageNum--;
                break;
            }
        }
        // Removes the backup left by the last pass that fit. After a restore there is none.
        deleteTempFile();
        return endPageNum;
    }

    /**
     * compute the end page number of a split file
     *
     * @param beginPageNum the begin page number of a split file
     * @return the end page number
     */
    int computeEndPage(int beginPageNum)
    {
        int endPageNum = beginPageNum + pagesPerFile;
        if(endPageNum > totalPages)
        {
            endPageNum = totalPages;
        }
        return endPageNum;
    }

    /**
     * Rename the tempFile as tempFile.temp
     *
     * @param tempFile the temp file name
     */
    void moveToTemp(String tempFile)
    {
        // An earlier backup is removed first, since File.renameTo can fail when the target exists.
        if(tempFileName != null)
            deleteFile(tempFileName);
        tempFileName = tempFile + ".temp";
        renameFile(tempFile, tempFileName);
    }

    /**
     * delete the temp file
     */
    void deleteTempFile()
    {
        if(tempFileName != null)
            deleteFile(tempFileName);
    }

    /**
     * Rename the temp file to the original state
     *
     * @param tempFile the temp file name
     */
    void restoreFromTemp(String tempFile)
    {
        // Does nothing without a backup. Clearing the name keeps the same backup from being
        // restored twice.
        if(tempFileName != null)
        {
            deleteFile(tempFile);
            renameFile(tempFileName, tempFile);
            tempFileName = null;
        }
    }

    /**
     * The split file name: sourceFileName with the suffix _fileOrder
     *
     * @param fileOrder   chunk number
     * @return a split file name
     */
    String splitFileName(int fileOrder)
    {
        String  dataSuffix =  new StringBuffer().append("_").append(fileOrder).toString();
        return ExportToPDF.insertSuffix(sourceFileName, dataSuffix);
    }

    /**
     * rename the split files and put them into the original file list
     *
     * @param filenames the original file list
     * @param tempFileNames  split file list
     */
    static void renameSplitFiles(List filenames, List tempFileNames)
    {
        int size = tempFileNames.size();
        //remove the original file name
        filenames.remove(0);
        for(int i = 0; i < size; i++)
        {
            String tempFileName = (String)tempFileNames.get(i);
            String fileSuffix =  new StringBuffer().append("of").append(String.valueOf(size)).toString();
            String result = ExportToPDF.insertSuffix(tempFileName, fileSuffix);
            renameFile(tempFileName,result);
            filenames.add(result);
        }
        tempFileNames.clear();
    }

    /**
     * Returns 0 when the path is missing or not a regular file, which init treats as nothing to
     * split.
     */
    static long fileLength(String fullFileName)
    {
        File file = new File(fullFileName);
        long result = 0;
        if(file.isFile())
        {
            result = file.length();
        }
        file = null;
        return result;
    }

    /**
     * Returns false when the path is not a regular file or the deletion fails.
     */
    static boolean deleteFile(String fullFileName)
    {
        boolean  result = false;
        File file = new File(fullFileName);
        if (file.isFile())
        {
            result = file.delete();
        }
        file = null;
        return result;
    }

    /**
     * Returns false when the source is not a regular file or renameTo fails.
     */
    static boolean renameFile(String oldFileName, String newFileName)
    {
        boolean result = false;
        File srcFile = new File(oldFileName);
        File destFile = new File(newFileName);
        if ((srcFile != null) && (destFile != null) && srcFile.isFile())
        {
            result = srcFile.renameTo(destFile);
        }
        srcFile = null;
        destFile = null;
        return result;
    }
}
