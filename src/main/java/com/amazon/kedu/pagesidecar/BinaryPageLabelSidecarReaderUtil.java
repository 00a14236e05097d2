package com.amazon.kedu.pagesidecar;

import com.amazon.kedu.pagelabels.PageLabelIndex;
import com.amazon.kedu.pagelabels.PageLabelSeq;
import com.amazon.kedu.pagelabels.PageLabelType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Main class for performing various read operations on a specified
 * page-numbering sidecar.
 */
public class BinaryPageLabelSidecarReaderUtil {

    /**
     * The stream to which any information about the sidecar content is written
     * when printing the information. Defaults to {@link System#out}.
     */
    private PrintStream output = System.out;

    /**
     * Main used for displaying a sidecar file located at the provided input
     * argument.
     * 
     * @param args
     *            Command line arguments to the main method.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out
                    .println("Usage: java BinaryPageLabelSidecarDisplayer <sidecarFileSource>");
            return;
        }

        BinaryPageLabelSidecarReaderUtil readerUtil = new BinaryPageLabelSidecarReaderUtil();
        readerUtil.printSidecar(args[0]);
    }

    /**
     * Prints the main properties of the sidecar located at {@code fileName}.
     * 
     * @param fileName
     *            File name for the sidecar that is to be displayed to
     *            {@link #output}.
     */
    private void printSidecar(String fileName) {
        BinaryPageLabelSidecarReader reader = null;
        try {
            reader = new BinaryPageLabelSidecarReader(
                    new File(fileName));
            // Display general properties of the sidecar file.
            output.println(fileName + "\n----------");
            output.println("Header Version: "
                    + reader.getHeaderFileFormatVersion());
            output.println("Header Metadata: " + reader.getHeaderMetadata());

            int numEditions = reader.getEditionCount();
            output.println("Number of Editions: " + numEditions);

            // Display properties of each pagination edition.
            for (int edition = 0; edition < numEditions; edition++) {
                output.println("----- Edition " + edition + " -----");
                output.println("Edition File format verson: "
                        + reader.getEditionFileFormatVersion(edition));

                output.println("Page Count: " + reader.getTotalPageCount(edition));

                // Interpret and display edition's metadata; stop if it has
                // no page map to interpret.
                JSONObject editionMetadata = new JSONObject(reader.getEditionMetadata(edition));
                if (!editionMetadata.has(PAGE_MAP_KEY)) {
                    output.println("Page number sidecar edition doesn't contain appropriate metadata (missing " + PAGE_MAP_KEY + ").");
                    return;
                }
                
                output.println("Page Map: " + reader.getEditionMetadata(edition));
                int[] positions = reader.getOrdinalPagePositions(edition);
                PageLabelIndex pageLabelIndex = new PageLabelIndex((String) editionMetadata.get(PAGE_MAP_KEY), reader.getTotalPageCount(edition));
                output.println("Arabic Only?: " + pageLabelIndex.isPaginationArabicOnly()); 
                output.println("Largest Page Label: " + pageLabelIndex.getHighestPageLabel());
                
                output.println("Num Sequences: " + pageLabelIndex.getLabelSequences().size());
                Iterator seqIt = pageLabelIndex.getLabelSequences().iterator();
                while(seqIt.hasNext()) {
                    PageLabelSeq seq = (PageLabelSeq) seqIt.next();
                    int[] displayRange = seq.getDisplayPageRange();
                    output.print("Sequence -- start: " + displayRange[0] + ", end: " + displayRange[1]);
                    if (seq.getPageLabelType().equals(PageLabelType.ARABIC)) {
                        output.println(" Arabic");
                    } else if (seq.getPageLabelType().equals(PageLabelType.ROMAN)) {
                        output.println(" Roman");
                    } else if (seq.getPageLabelType().equals(PageLabelType.CUSTOM)) {
                        output.println(" Custom");
                    } else {
                        output.println(" Other page label type");
                    }
                    output.println("   first ordinal page: " + seq.getStartingOrdinalPageNumber() + ", first page label: " + seq.getStartingPageLabel());
                    output.println("   last ordinal page: " + seq.getEndingOrdinalPageNumber() + ", last page label: " + seq.getEndingPageLabel());
                }

                // Print all ordinal page positions
                for (int i = 0; i < positions.length; i++) {
                    output.println("ordinal page: " + i + ", position: "
                            + positions[i] + ", page label: \"" + pageLabelIndex.getPageLabelTextForOrdinalPage(i) + "\"");
                }
            }
        } catch (FileNotFoundException e) {
            output.print("File not found: " + fileName);
        } catch (Exception e) {
            // Report the error without propagating it.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The key for the page map metadata field.
     */
    private static final String PAGE_MAP_KEY = "pageMap";

}
