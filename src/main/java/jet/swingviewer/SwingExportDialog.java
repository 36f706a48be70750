/*
 * A modal Swing dialog lets the user pick one or more report export targets and their options,
 * then hands the choices to the caller through getters once it closes. The list on the left picks
 * which option panel is shown. Every panel sits at the same absolute bounds, and showPanel
 * switches between them by visibility. Each panel's "To ..." check box turns its option widgets on
 * or off through a set...OptionsEnabled method, records a per-format selected flag and marks the
 * list entry. Pressing OK checks the PDF password pair, fills the file names of the chosen formats
 * and closes; callers then read isOk and the getters.
 */
package jet.swingviewer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import jet.JViewResource;
import jet.cs.CSUtil;
import jet.cs.util.APIConst;
import jet.util.JHelp;

public class SwingExportDialog extends JDialog
implements ActionListener, ItemListener {
  /**
   * Bit flags for setStatus. Each is a distinct power of two, so several can be OR-ed into one
   * status. Example: EXPORTTOHTML | EXPORTTOPDF is 12, which enables the HTML and PDF option
   * groups and disables the other six.
   */
  static public final int EXPORTTORESULT        = 2;
  static public final int EXPORTTOHTML          = 4;
  static public final int EXPORTTOPDF           = 8;
  static public final int EXPORTTOTEXT          = 16;
  static public final int EXPORTTOPS            = 32;
  static public final int EXPORTTOXLS           = 64;
  static public final int EXPORTTORTF           = 128;
  static public final int EXPORTTOXML           = 256;

  /**
   * Built in createFormatList. Its selected entry decides which option panel is visible and which
   * entry a "To ..." check box marks in itemStateChanged.
   */
  private JList formatList = null;

  private JButton okButton = new JButton("OK");
  private JButton cancelButton = new JButton("Cancel");
  private JButton helpButton = new JButton("Help");

  private JLabel  resultFileLabel = new JLabel("Result File Name:");
  private JTextField resultFileField = new JTextField();
  private JCheckBox toJReportCheck = new JCheckBox("To JReport Result");

  private JLabel xmlFileLabel =  new JLabel("XML File Name:");
  private JLabel baseXsdLabel = new JLabel("Base xsd:");
  private JTextField xsdField = new JTextField();
  private JCheckBox onlyDataCheck = new JCheckBox("Only Data");
  private JTextField xmlFileField = new JTextField();
  private JCheckBox toXmlCheck = new JCheckBox("To XML");

  private JLabel excelFileLabel =  new JLabel("Excel File Name:");
  private JLabel wordWrapLabel =  new JLabel("Word Wrap:");
  private JCheckBox excel2000Check = new JCheckBox("Excel 2000");
  private JCheckBox includeShapesCheck = new JCheckBox("Include Shapes in Export");
  private JComboBox wordWrapCombo =  new JComboBox();
  private JTextField excelFileField = new JTextField();
  private JCheckBox toExcelCheck = new JCheckBox("To Excel");

  private JLabel htmlFileLabel = new JLabel("HTML File Name:");
  private JLabel useChartLabel= new JLabel("Use Chart:");
  private JLabel browserLabel= new JLabel("Browser:");
  private JLabel textOverflowLabel = new JLabel("Text Overflow:");
  private JLabel resolutionLabel= new JLabel("Resolution:");
  private JCheckBox htmlNoMarginCheck = new JCheckBox("No Margin");
  private JComboBox browserCombo =  new JComboBox();
  private JCheckBox absoluteCheck = new JCheckBox("Absolute");
  private JComboBox overflowCombo = new JComboBox();
  private JRadioButton appletChartRadio= new JRadioButton("Applet Chart");
  private JRadioButton imageChartRadio= new JRadioButton("Image Chart");
  private JComboBox htmlChartFormatCombo = new JComboBox();
  private JCheckBox hyperlinkCheck = new JCheckBox("Hyperlink");
  private JCheckBox drilldownFileCheck = new JCheckBox("Drilldown File");
  private JCheckBox singleFileCheck = new JCheckBox("Single File");
  private JTextField htmlResolutionField = new JTextField();
  private JCheckBox pageNumberCheck = new JCheckBox("Page Number");
  private JTextField htmlFileField = new JTextField();
  private JCheckBox toHtmlCheck = new JCheckBox("To HTML");

  private JLabel pdfFileLabel = new JLabel("PDF File Name:");
  private JRadioButton vectorChartRadio= new JRadioButton("Generate charts and barcodes using vector graphics");
  /**
   * Shows the slider's value as text. Its document is a CompressValueDocument set in
   * createPdfPanel, and the slider's change listener rewrites it; isPdfCompressImage reads the
   * slider, not this field.
   */
  JTextField compressValueField = new JTextField();
  JLabel percentLabel = new JLabel("%");

  private JCheckBox pdfNoMarginCheck = new JCheckBox("No Margin");
  private JRadioButton bitmapChartRadio = new JRadioButton("Generate charts and barcodes using images (recommended)");
  private JCheckBox compressImageCheck = new JCheckBox("Compress Image");
  /**
   * Image compression level for PDF. It keeps the JSlider default range of 0 to 100 and is set to
   * 20 in createPdfPanel.
   */
  JSlider  compressSlider = new JSlider();
  private JCheckBox tocCheck = new JCheckBox("TOC");
  private JCheckBox drilldownCheck = new JCheckBox("Drilldown");
  private JTextField pdfFileField = new JTextField();
  private JCheckBox toPdfCheck = new JCheckBox("To PDF");
  /**
   * Gates PDF encryption: checkPdfPW and getPdfPassword compare or return the password fields only
   * while this is selected.
   */
  public JCheckBox encryptCheck = new JCheckBox("Encrypt",false);
  public JLabel passwordLabel = new JLabel("Enter Password ");
  public JLabel confirmPasswordLabel= new JLabel("Confirm Password ");

  /**
   * Password and its confirmation. checkPdfPW requires their texts to be equal before OK can close
   * the dialog while encryption is on.
   */
  public JPasswordField passwordField = new JPasswordField();
  public JPasswordField confirmPasswordField= new JPasswordField();

  private JLabel psFileLabel = new JLabel("PS File Name:");
  private JCheckBox psNoMarginCheck = new JCheckBox("No Margin");
  private JTextField psFileField = new JTextField();
  private JCheckBox toPsCheck = new JCheckBox("To PostScript");

  private JCheckBox toTextCheck = new JCheckBox("To Text");
  private JLabel textFileLabel = new JLabel("Text File Name:");
  private JLabel horizontalDensityLabel = new JLabel("Horizontal Density:");
  private JLabel verticalDensityLabel = new JLabel("Vertical Density:");

  private JLabel formatLabel = new JLabel("Format:");
  JLabel delimiterLabel =  new JLabel("Delimiter:"); //For delimiter
  /**
   * Index 0 maps to a comma, 1 to a tab and 2 to a custom character typed into delimiterField. The
   * listener in createTextPanel turns the index into the delimiter field, and the enabling code
   * tests for index 2.
   */
  JComboBox delimiterCombo = new JComboBox();
  JTextField delimiterField = new JTextField();

  private JTextField textFileField = new JTextField();
  private JCheckBox headerFooterCheck = new JCheckBox("Header and Footer");
  private JCheckBox delimitedCheck = new JCheckBox("Delimited Format");
  private JCheckBox userDensityCheck = new JCheckBox("User Define Density");
  private JCheckBox keepQuoteCheck = new JCheckBox("Keep Quote Mark");
  private JCheckBox compressTxtCheck = new JCheckBox("Compress");
  private JTextField charHeightField = new JTextField();
  private JTextField charWidthField = new JTextField();

  /* for TXT */
  private JCheckBox repeatColumnCheck = new JCheckBox("Repeat Column");
  
  private JRadioButton windowsEolRadio = new JRadioButton("Windows End-of-line (CR-LF)");
  private JRadioButton unixEolRadio = new JRadioButton("Unix End-of-line (LF)");
  /**
   * Both boxes sit at the same place in the text panel. The delimited check box shows
   * standardPanel and hides unstandardPanel, or the reverse, so one option set is visible at a
   * time.
   */
  private JPanel unstandardPanel = new JPanel();
  private JPanel standardPanel = new JPanel();

  private JLabel rtfFileLabel = new JLabel("RTF File Name:");
  private JCheckBox rtfNoMarginCheck = new JCheckBox("No Margin");
  private JTextField rtfFileField = new JTextField();
  private JCheckBox toRtfCheck = new JCheckBox("To RTF");


  /**
   * Final file names, filled only by updateFileNames when OK is accepted. Each stays null for a
   * format that was not selected, or when the dialog is cancelled.
   */
  private String rstFileName;
  private String htmlFileName;
  private String pdfFileName;
  private String textFileName;
  private String psFileName;
  private String xlsFileName;
  private String rtfFileName;

  /**
   * Keeps the PDF bitmap and vector chart radios exclusive with each other; the HTML and text
   * panels build their own local groups.
   */
  private ButtonGroup buttonGroup = new ButtonGroup();
  private String xmlFileName;
  /**
   * Set true only after the OK button passes the password check, so isOk tells a caller whether
   * the other getters hold a confirmed choice.
   */
  private boolean ok;              // For Dialog OK Cancel

  //Text Options
  char delimiter;

  //PDF
  boolean exportEnabled; // If "To PDF" is not selected ,all other components of PDF can not be operated.
  boolean compressEnabled; // If "Compress Image" is not selected, Compress Slider is disabled;
  /**
   * Last slider value, or -1 after compression is switched off. The slider and check-box listeners
   * keep it in step.
   */
  int compressValue;
  /**
   * Copied from passwordField by checkPdfPW once the two entries match, and read back through
   * getPdfPassword.
   */
  private String pdfPassword;
  /**
   * Mirrors encryptCheck through its listener. The password widgets are enabled only when this and
   * exportEnabled are both true.
   */
  boolean pdfPasswordEnabled;

  /**
   * Per-format flags set by the "To ..." check boxes in itemStateChanged. updateFileNames builds a
   * file name only for formats whose flag is true.
   */
  private boolean rstSelected = false;
  private boolean htmlSelected = false;
  private boolean pdfSelected = false;
  private boolean textSelected = false;
  private boolean psSelected = false;
  private boolean xlsSelected = false;
  private boolean rtfSelected = false;
  private boolean xmlSelected = false;

  /**
   * One option panel per format, all placed at the same bounds right of the list. initPanels
   * creates them, then initComponents adds them to the content pane.
   */
  private JPanel jReportPanel;
  private JPanel htmlPanel;
  private JPanel pdfPanel;
  private JPanel textPanel;
  private JPanel psPanel;
  private JPanel excelPanel;
  private JPanel rtfPanel;
  private JPanel xmlPanel;
  /**
   * Panel currently visible. showPanel hides it before showing the next one, and it is null until
   * the first showPanel call.
   */
  private JPanel currentPanel;

  /**
   * Because the dialog is modal, show() blocks until OK or Cancel disposes it. The constructor
   * therefore returns only after the user is done, and the caller can read isOk and the getters
   * straight away. The flag fields are set before initComponents because the enabling code reads
   * compressEnabled, pdfPasswordEnabled and exportEnabled.
   */
  public SwingExportDialog(JFrame parent) {
    super(parent);
    this.setModal(true);
    this.compressEnabled = true;
    this.pdfPasswordEnabled =true;
    this.exportEnabled = false;
    this.ok = false;
    this.delimiter = ',';
    initComponents();
    show();
  }

  /**
   * Enables or disables each option group from one bit of status; a group whose bit is clear is
   * disabled. Example: status 2 turns on only the result-file widgets. It changes only which
   * widgets are enabled; the To check boxes and the selected flags stay as they are.
   */
  public void setStatus(int status){
    this.setResultOptionsEnabled(
        ((status & EXPORTTORESULT) != 0));
    this.setHtmlOptionsEnabled(
        ((status & EXPORTTOHTML) != 0));
    this.setPdfOptionsEnabled(
        ((status & EXPORTTOPDF) != 0));
    this.setTextOptionsEnabled(
        ((status & EXPORTTOTEXT) != 0));
    this.setPsOptionsEnabled(
        ((status & EXPORTTOPS) != 0));
    this.setExcelOptionsEnabled(
        ((status & EXPORTTOXLS) != 0));
    this.setRtfOptionsEnabled(
        ((status & EXPORTTORTF) != 0));
    this.setXmlOptionsEnabled(
        ((status & EXPORTTOXML) != 0));
     
  }

   public boolean isShowPageNumber(){
    return pageNumberCheck.isSelected();
  }
  /**
   * Only matters for delimited output; setTextOptionsEnabled enables the box only when delimited
   * format is checked.
   */
  public boolean doRepeat(){
     return  repeatColumnCheck.isSelected();
   }
   public boolean bTxtCompress(){
      return compressTxtCheck.isSelected();
   }

    /**
     * Returns the combo index, which follows the order of APIConst.WordWrapID as loaded in
     * createExcelPanel.
     */
    public int isXlsWordWrap()
    {
      return wordWrapCombo.getSelectedIndex();
    }
    /**
     * Parses the resolution field as an integer. Empty or non-numeric text, such as "" or "72dpi",
     * gives -1 instead of an exception.
     */
    public int getHtmlResolution(){
       try {
       return Integer.parseInt(htmlResolutionField.getText());
   }
   catch (Exception e) {
       return -1;
   }
 }

    public boolean isSingleFile(){
        return singleFileCheck.isSelected();
    }

   /**
    * True when the CR-LF radio is selected; setTextOptionsEnabled selects it whenever text export
    * is switched on.
    */
   public boolean forWindows(){
     return this.windowsEolRadio.isSelected();
  }
   public boolean isQuoteMark(){
       return this.keepQuoteCheck.isSelected();
   }
  /**
   * Returns the typed height only while user-defined density is checked. Otherwise, or when the
   * text is not an integer, it returns -1; for example, an unchecked box gives -1 even if the
   * field holds 12.
   */
  public int getCharHeight(){
    if (userDensityCheck.isSelected()) {
       try {
           return Integer.parseInt(this.charHeightField.getText());
       }
       catch (Exception e) {
         return -1;
       }
     }return -1;
   }
   /**
    * Same rule as getCharHeight, applied to the width field.
    */
   public int getCharWidth(){
     if (userDensityCheck.isSelected()) {
           try {
            return Integer.parseInt(this.charWidthField.getText());
         }
         catch (Exception e) {
           return -1;
         }
       } return -1;
    }
   /**
    * Plain text output means the delimited-format box is not checked.
    */
   public boolean isNormalText(){
     return !this.delimitedCheck.isSelected();
   }
   public boolean isDrilldown(){
       return drilldownFileCheck.isSelected();
   }
   public boolean isShowHyperlink(){
       return hyperlinkCheck.isSelected();
   }
   public boolean isRtfNoMargin(){
       return rtfNoMarginCheck.isSelected();
   }
   public boolean isGifTrans(){
       return false;
   }
   /**
    * Returns the character last set by the delimiter combo listener or accepted by
    * DelimiterDocument; the constructor starts it as a comma.
    */
   public char getDelimiter(){
       return delimiter;
   }
   /** for PDF Options */
   public boolean isDrilldownPdf()
   {
     return drilldownCheck.isSelected();
   }
   //for TOC
   public boolean isTocPdf(){
       return tocCheck.isSelected();
   }
   /**
    * Returns the slider value, 0 to 100, while Compress Image is checked and -1 otherwise. The
    * value comes from the slider directly, not from compressValue.
    */
   public int  isPdfCompressImage(){
       if(compressImageCheck.isSelected())
           return compressSlider.getValue();
       return -1;
   }
   /**
    * Passes with no check when encryption is off. With encryption on, it compares the two password
    * texts. Equal texts are stored in pdfPassword and accepted. Unequal ones show an error message
    * and return false, which keeps actionPerformed from closing the dialog.
    */
   public boolean checkPdfPW(){

       String pw = passwordField.getText();
       String cpw=confirmPasswordField.getText();
       if (encryptCheck.isSelected()) {
           if (pw.equals(cpw)) {
               pdfPassword=pw;
               return true;
           }
           else {
             JOptionPane.showMessageDialog(new Frame(),
                                        "Please confirm password.",
                                        "Warning",
                                        JOptionPane.ERROR_MESSAGE);
              return false;
      }
     }
     else
        return true;

   }
   /**
    * Returns null when encryption is off. Otherwise it runs checkPdfPW again, so a mismatch here
    * shows the warning once more and also gives null.
    */
   public String getPdfPassword()
       {

           if (this.encryptCheck.isSelected()) {

               if(checkPdfPW())
                   return pdfPassword;
           }

          return null;
  }
    /**
     * True for the applet chart radio; setHtmlOptionsEnabled selects it each time HTML export is
     * switched on.
     */
    public boolean isChartApplet(){
        return appletChartRadio.isSelected();
    }

    /**
     * Index into CSUtil.CHART_FORMAT_TYPE, in the order the items were added in createHtmlPanel.
     */
    public int getHtmlChartFormat()
    {
        return this.htmlChartFormatCombo.getSelectedIndex();
    }

    /**
     * 0 for VISIBLE and 1 for HIDDEN, the order added in createHtmlPanel.
     */
    public int getOverflow(){
      return  overflowCombo.getSelectedIndex();
    }

    public boolean hasHeadFoot()
    {
        return headerFooterCheck.isSelected();
    }

    public boolean getAbsolute()    {
        return absoluteCheck.isSelected();
    }
    public boolean isDataOnly()
    {
        return onlyDataCheck.isSelected();
    }

    /**
     * 0 for IE and 1 for NETSCAPE, matching the items added in createHtmlPanel.
     */
    public int getBrowser()    {
        return browserCombo.getSelectedIndex();
    }

    /**
     * Returns -1 whatever is typed; the HTML resolution field is read by getHtmlResolution.
     */
    public int getResolution()    {
        return -1;
    }
    public boolean isOk() {
        return ok;
    }

    public boolean isDhtml()    {
        return false;
    }

    public String getPsFileName()    {
        return psFileName;
    }

    public String getRstFileName()    {
        return rstFileName;
    }

    public String getXlsFileName()    {
        return xlsFileName;
    }

    public String getHtmlFileName()    {
        return htmlFileName;
    }

    public String getPdfFileName()    {
        return pdfFileName;
    }

    /**
     * Returns the base xsd text as typed, with no extension handling and whether or not XML export
     * is selected.
     */
    public String getXSFileName()
    {
      return xsdField.getText();
    }

    public boolean isExcel2000()
    {
        return excel2000Check.isSelected();
    }

    public boolean hasShapes()
    {
        return includeShapesCheck.isSelected();
    }

    public boolean isHtmlNoMargin()
    {
        return htmlNoMarginCheck.isSelected();
    }

    public boolean isPdfNoMargin()
    {
        return pdfNoMarginCheck.isSelected();
    }

    /**
     * True for the image-based chart mode, which initComponents and setPdfOptionsEnabled select by
     * default.
     */
    public boolean isPdfSimPrintMode()
    {
        return bitmapChartRadio.isSelected();
    }

    public boolean isPsNoMargin()
    {
        return psNoMarginCheck.isSelected();
    }

    public String getTextFileName()    {
        return textFileName;
    }

    public String getRtfFileName()    {
        return rtfFileName;
    }
    public String getXMLFileName(){
       return xmlFileName;
    }

   /**
    * Switches every option group off. initComponents calls it before this dialog is attached as an
    * item listener, so the setSelected calls inside do not reach itemStateChanged or change the
    * selected flags.
    */
   private void disableAllOptions(){
         setTextOptionsEnabled(false) ;
         setResultOptionsEnabled(false);
         setHtmlOptionsEnabled(false);
         setPdfOptionsEnabled(false);
         setPsOptionsEnabled(false);
         setExcelOptionsEnabled(false);
         setRtfOptionsEnabled(false);
         setXmlOptionsEnabled(false);

   }

  /**
   * Enables the text widgets and resets several selections each time. Header/footer and the
   * Windows line ending are selected exactly when enable is true. Keep Quote is both enabled and
   * selected only when text export is on and delimited format is checked. User density is offered
   * only for the non-delimited layout.
   */
  private void setTextOptionsEnabled(boolean enable){
    textFileLabel.setEnabled(enable);
    textFileField.setEnabled(enable);
    delimitedCheck.setEnabled(enable);
    userDensityCheck.setEnabled(enable&&(!delimitedCheck.isSelected()));
    compressTxtCheck.setEnabled(enable);
    // Focus is requested here whether enable is true or false.
    textFileField.requestFocus();

    boolean isSelected = enable&&delimitedCheck.isSelected();
      repeatColumnCheck.setEnabled(isSelected);

    keepQuoteCheck.setSelected(isSelected);
    keepQuoteCheck.setEnabled(isSelected);
    headerFooterCheck.setEnabled(enable);
    headerFooterCheck.setSelected(enable);
    windowsEolRadio.setEnabled(enable);
    windowsEolRadio.setSelected(enable);
    unixEolRadio.setEnabled(enable);

    formatLabel.setEnabled(isSelected);

    delimiterCombo.setEnabled(isSelected);

    // The custom delimiter field and its label are usable only when the combo is on its third
    // entry, index 2.
    if(isSelected){
        if (delimiterCombo.getSelectedIndex() == 2) {
          delimiterField.setEnabled(true);
          delimiterLabel.setEnabled(true);
        }
        else {
          delimiterField.setEnabled(false);
          delimiterLabel.setEnabled(false);
      }
    }
    // The density fields follow the user density box only while that box itself is enabled, so
    // switching to delimited format or disabling text export also disables them.
    isSelected = userDensityCheck.isEnabled() && userDensityCheck.isSelected();
    charHeightField.setEnabled(isSelected);
    charWidthField.setEnabled(isSelected);
    horizontalDensityLabel.setEnabled(isSelected);
    verticalDensityLabel.setEnabled(isSelected);

  }

    /**
     * When enabled, page number and hyperlink follow Single File, being checked and usable only
     * for a single file, and the chart format combo is usable only with image charts. When
     * disabled, all four are cleared and disabled. Either way, Applet Chart and Absolute are
     * selected exactly when enable is true, so turning HTML export on resets them.
     */
    private void setHtmlOptionsEnabled(boolean enable){
        htmlFileField.setEnabled(enable);
        singleFileCheck.setEnabled(enable);
        if(enable)
        {
           if (singleFileCheck.isSelected()) {
                                    this.pageNumberCheck.setSelected(true);
                                    this.pageNumberCheck.setEnabled(true);
                                    this.hyperlinkCheck.setEnabled(true);
                                    this.hyperlinkCheck.setSelected(true);
           }
           else {
                 this.pageNumberCheck.setSelected(false);
                 this.pageNumberCheck.setEnabled(false);
                 this.hyperlinkCheck.setEnabled(false);
                 this.hyperlinkCheck.setSelected(false);
           }

            if(imageChartRadio.isSelected())
            {
                 this.htmlChartFormatCombo.setEnabled(true);
            }
            else
                this.htmlChartFormatCombo.setEnabled(false);

        }
        else
        {
                this.pageNumberCheck.setSelected(enable);
                this.pageNumberCheck.setEnabled(enable);
                this.hyperlinkCheck.setEnabled(enable);
                this.hyperlinkCheck.setSelected(enable);
                this.htmlChartFormatCombo.setEnabled(enable);
        }

        drilldownFileCheck.setEnabled(enable);
        appletChartRadio.setEnabled(enable);
        appletChartRadio.setSelected(enable);
        imageChartRadio.setEnabled(enable);
        absoluteCheck.setSelected(enable);
        absoluteCheck.setEnabled(enable);
        browserCombo.setEnabled(enable);
        htmlNoMarginCheck.setEnabled(enable);
        overflowCombo.setEnabled(enable);
        htmlResolutionField.setEnabled(enable);
        useChartLabel.setEnabled(enable);
        htmlFileLabel.setEnabled(enable);
        browserLabel.setEnabled(enable);
        textOverflowLabel.setEnabled(enable);
        resolutionLabel.setEnabled(enable);
        if(enable)
            htmlFileField.requestFocus();
    }
    /**
     * Label, field and no-margin box follow enable, and focus moves to the field only when
     * enabling.
     */
    private void setPsOptionsEnabled(boolean enable){
        psFileLabel.setEnabled(enable);
        psFileField.setEnabled(enable);
        psNoMarginCheck.setEnabled(enable);
        if(enable)
            psFileField.requestFocus();
    }

    /**
     * Stores enable in exportEnabled, which the compress and encrypt listeners also test, so the
     * sub-options stay disabled while PDF export is off. Enabling also resets the chart mode to
     * bitmap. The compress widgets need both compressEnabled and exportEnabled, and the password
     * widgets need both pdfPasswordEnabled and exportEnabled. For example, once Compress Image has
     * been unchecked, the slider stays disabled when PDF export is turned on.
     */
    private void setPdfOptionsEnabled(boolean enable){
        pdfFileLabel.setEnabled(enable);
        tocCheck.setEnabled(enable);
        compressImageCheck.setEnabled(enable);
        drilldownCheck.setEnabled(enable);
        pdfNoMarginCheck.setEnabled(enable);
        pdfFileField.setEnabled(enable);
        bitmapChartRadio.setEnabled(enable);
        vectorChartRadio.setEnabled(enable);
        this.exportEnabled = enable;
        encryptCheck.setEnabled(enable);

        if(enable)
        {
            // Focus and the bitmap default are applied only when enabling.
            pdfFileField.requestFocus();
            bitmapChartRadio.setSelected(true);
            compressSlider.setEnabled(compressEnabled&&this.exportEnabled);
            compressValueField.setEnabled(compressEnabled&&this.exportEnabled);
            percentLabel.setEnabled(compressEnabled&&this.exportEnabled);
            passwordField.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
            confirmPasswordField.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
            passwordLabel.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
            confirmPasswordLabel.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
        }
        else
        {
                compressSlider.setEnabled(compressEnabled&&this.exportEnabled);
                compressValueField.setEnabled(compressEnabled&&this.exportEnabled);
                percentLabel.setEnabled(compressEnabled&&this.exportEnabled);
                passwordField.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
                confirmPasswordField.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
                passwordLabel.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
                confirmPasswordLabel.setEnabled(pdfPasswordEnabled&&this.exportEnabled);
        }

    }

    /**
     * Every XML widget follows enable, and focus moves to the XML file field only when enabling.
     */
    private void setXmlOptionsEnabled(boolean enable){
        onlyDataCheck.setEnabled(enable);
        xmlFileLabel.setEnabled(enable);
        xmlFileField.setEnabled(enable);
        baseXsdLabel.setEnabled(enable);
        xsdField.setEnabled(enable);
        if(enable)
          xmlFileField.requestFocus();

    }

    /**
     * Label, field and no-margin box follow enable, and focus goes to the RTF field only when
     * enabling.
     */
    private void setRtfOptionsEnabled(boolean enable){
        rtfFileLabel.setEnabled(enable);
        rtfFileField.setEnabled(enable);
        rtfNoMarginCheck.setEnabled(enable);
        if(enable)
            rtfFileField.requestFocus();
    }

    /**
     * The result file field and label follow enable, with focus given to the field when enabling.
     */
    private void setResultOptionsEnabled(boolean enable){
        resultFileField.setEnabled(enable);
        resultFileLabel.setEnabled(enable);
        if(enable)
          resultFileField.requestFocus();
    }

    /**
     * Include Shapes is usable only when Excel export is on and Excel 2000 is unchecked. This is
     * the same rule the Excel 2000 listener applies while the dialog is open.
     */
    private void setExcelOptionsEnabled(boolean enable){
        excelFileLabel.setEnabled(enable);
        wordWrapLabel.setEnabled(enable);
        excel2000Check.setEnabled(enable);
        if (enable) {
           if(excel2000Check.isSelected())
              includeShapesCheck.setEnabled(false);
           else
             includeShapesCheck.setEnabled(true);
        }
        else
           includeShapesCheck.setEnabled(enable);

        wordWrapCombo.setEnabled(enable);
        excelFileField.setEnabled(enable);

        if(enable)
            excelFileField.requestFocus();
    }

    /**
     * Clears every name first, so a format deselected earlier ends with null. It then passes the
     * raw field text of each selected format, with its extension, to CSUtil.checkExt. Only the OK
     * path calls it, after the password check succeeds.
     */
    private void updateFileNames(){

        rstFileName = htmlFileName = pdfFileName = textFileName = psFileName = xlsFileName = rtfFileName = xmlFileName = null;
        if(rstSelected){
             rstFileName= CSUtil.checkExt(resultFileField.getText(),"rst");
        }
        if(htmlSelected){
           htmlFileName = CSUtil.checkExt(htmlFileField.getText(),"html");
        }
        if(pdfSelected){
           pdfFileName = CSUtil.checkExt(pdfFileField.getText(),"pdf");
        }
        if(textSelected){
           textFileName = CSUtil.checkExt(textFileField.getText(),"txt");
        }
        if(psSelected){
           psFileName = CSUtil.checkExt(psFileField.getText(),"ps");
        }
        if(xlsSelected){
           xlsFileName = CSUtil.checkExt(excelFileField.getText(),"xls");
        }
        if(rtfSelected){
           rtfFileName = CSUtil.checkExt(rtfFileField.getText(),"rtf");
        }
        if(xmlSelected){
           xmlFileName = CSUtil.checkExt(xmlFileField.getText(),"xml");
        }
    }

    /**
     * Hides whichever panel was last shown, then shows the one whose label matches. The strings
     * must equal the CheckData labels built in createFormatList. An unmatched label leaves every
     * panel hidden and currentPanel unchanged.
     */
    void showPanel(String type){
      if(this.currentPanel!=null)
           this.currentPanel.setVisible(false);

        if(type.equals("Text"))
        {
            textPanel.setVisible(true);
            currentPanel = textPanel;
        }
        else if(type.equals("JReport Result"))
        {
             jReportPanel.setVisible(true);
             currentPanel = jReportPanel;
        }
        else if(type.equals("HTML"))
        {
            htmlPanel.setVisible(true);
            currentPanel = htmlPanel;
        }
        else if(type.equals("PDF"))
        {
           pdfPanel.setVisible(true);
           currentPanel = pdfPanel;
        }
        else if(type.equals("PostScript"))
        {
            psPanel.setVisible(true);
            currentPanel = psPanel;
        }
        else if(type.equals("Excel"))
        {
            excelPanel.setVisible(true);
            currentPanel = excelPanel;
        }
        else if(type.equals("RTF"))
        {
            rtfPanel.setVisible(true);
            currentPanel=rtfPanel;
        }
        else if(type.equals("XML"))
        {
            xmlPanel.setVisible(true);
            currentPanel = xmlPanel;
        }
    }

    /**
     * Builds every option panel, which also attaches the panel-local listeners and fills the
     * combos. It must run before the panels are added to the content pane and before
     * disableAllOptions.
     */
    private void initPanels(){
       jReportPanel = createResultPanel();
       htmlPanel = createHtmlPanel();
       pdfPanel = createPdfPanel();
       textPanel = createTextPanel();
       psPanel = createPsPanel();
       excelPanel = createExcelPanel();
       rtfPanel = createRtfPanel();
       xmlPanel = createXmlPanel();
    }

  /**
   * Lays out the dialog with absolute bounds. The format list fills x 0 to 134, and every option
   * panel sits at x 134 with width 410, above the separator at y 370 and the button row at y 380.
   */
  private void initComponents() {
    setTitle("Export Dialog");
    initPanels();
    JSeparator bottomline = new JSeparator();
    setResizable(false);
    setBounds(100,100, 550, 450);
    bottomline.setBounds(0, 370, 550, 2);
    okButton.setBounds(290, 380, 75, 24);
    getContentPane().add(okButton);
    cancelButton.setBounds(371, 380, 75, 24);
    getContentPane().add(cancelButton);
    helpButton.setBounds(452, 380, 75, 24);
    getContentPane().add(helpButton);
    // Enter triggers OK, which runs the password check.
    getRootPane().setDefaultButton(okButton);
    // A null layout makes the setBounds calls alone decide every position.
    getContentPane().setLayout(null);
    getContentPane().add(this.textPanel);
    getContentPane().add(this.jReportPanel);
    getContentPane().add(this.htmlPanel);
    getContentPane().add(this.pdfPanel);
    getContentPane().add(this.psPanel);
    getContentPane().add(this.excelPanel);
    getContentPane().add(this.rtfPanel);
    getContentPane().add(this.xmlPanel);

    this.formatList = createFormatList();
    JScrollPane scrollPane = new JScrollPane(this.formatList);
    scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    scrollPane.setBounds(0, 0, 134, 365);
    getContentPane().add(scrollPane);
    getContentPane().add(bottomline);

    // Runs before addItemListener(this) below, so the initial deselection leaves the selected
    // flags and list marks untouched.
    this.disableAllOptions();

    // for dialog OK and Cancel buttons
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);
    delimitedCheck.addItemListener(this);
    userDensityCheck.addItemListener(this);

    toTextCheck.addItemListener(this);
    toJReportCheck.addItemListener(this);
    toHtmlCheck.addItemListener(this);
    toPdfCheck.addItemListener(this);
    toPsCheck.addItemListener(this);
    toExcelCheck.addItemListener(this);
    toRtfCheck.addItemListener(this);
    toXmlCheck.addItemListener(this);

    buttonGroup.add(bitmapChartRadio);
    bitmapChartRadio.setSelected(true);
    buttonGroup.add(vectorChartRadio);
    vectorChartRadio.setSelected(false);

    // The list already has index 0 selected from createFormatList, so selecting it again fires no
    // selection event. The explicit showPanel call is what makes the first panel visible.
    formatList.setSelectedIndex(0);
    showPanel(((CheckData)formatList.getSelectedValue()).getLabel());
  }

  /**
   * Entry order sets the list order, and each label must match a branch in showPanel. The initial
   * selection is made before the listener is attached, so initComponents shows the first panel
   * itself.
   */
  private JList createFormatList() {
    Object listData[] =
     {
        new CheckData("JReport Result"),
         new CheckData("HTML"),
         new CheckData("PDF"),
         new CheckData("Excel"),
         new CheckData("Text"),
         new CheckData("RTF"),
         new CheckData("XML"),
         new CheckData("PostScript")

     };

    JList list = new JList(listData);

    list.setSelectedIndex(0);
    list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener() {
                   public void valueChanged(ListSelectionEvent e) {
                     // Only selection events reported once the selection has stopped adjusting
                     // switch the panel.
                     if (!e.getValueIsAdjusting()) {
                          CheckData cd = (CheckData)((JList)e.getSource()).getSelectedValue();
                          showPanel(cd.getLabel());
                     }
                  }
           });
    // itemStateChanged updates the selected entry's CheckData and repaints the list, so this
    // renderer shows the new mark.
    list.setCellRenderer(new CheckRenderer());
    return list;
  }

  /**
   * Each create...Panel method follows the same frame: a null layout, bounds at x 134, the To
   * check box on top, a separator at y 37, and the file label and field at y 52. The panel starts
   * hidden until showPanel picks it.
   */
  private JPanel createResultPanel(){
     JPanel panel = new JPanel();

     JSeparator separator = new JSeparator();
     panel.setLayout(null);
     panel.setBounds(134, 0, 410, 364);
     toJReportCheck.setBounds(12, 12, 180, 20);
     separator.setBounds(0, 37, 410, 2);
     resultFileLabel.setBounds(12, 52, 105, 20);
     resultFileField.setBounds(121, 52, 270, 20);
     panel.add(this.toJReportCheck);
     panel.add(separator);
     panel.add(resultFileLabel);
     panel.add(resultFileField);
     panel.setVisible(false);
     return panel;
  }

  private JPanel createHtmlPanel(){
     JPanel panel = new JPanel();
     JSeparator separator = new JSeparator();
     panel.setLayout(null);

     panel.setBounds(134, 0, 410, 364);
     toHtmlCheck.setBounds(12, 12, 180, 20);
     separator.setBounds(0, 37, 410, 2);
     htmlFileLabel.setBounds(12, 52, 105, 20);
     htmlFileField.setBounds(121, 52, 270, 20);
     htmlNoMarginCheck.setBounds(121, 83, 100, 20);
     singleFileCheck.setBounds(250, 83, 100, 20);
     hyperlinkCheck.setBounds(121, 106, 100, 20);
     pageNumberCheck.setBounds(250, 106, 120, 20);
     absoluteCheck.setBounds(121, 129, 100, 20);
     drilldownFileCheck.setBounds(250, 129, 120, 20);
     useChartLabel.setBounds(12, 152, 58, 20);
     appletChartRadio.setBounds(81, 152, 100, 20);
     imageChartRadio.setBounds(191, 152, 100, 20);

     // A local group makes the two chart radios exclusive only with each other, apart from the PDF
     // mode group.
     ButtonGroup buttonGroup = new ButtonGroup();
     buttonGroup.add(this.appletChartRadio);
     buttonGroup.add(this.imageChartRadio);

     // The combo holds CSUtil.CHART_FORMAT_TYPE in array order, so getHtmlChartFormat's index
     // points back into that array.
     for (int i = 0; i < CSUtil.CHART_FORMAT_TYPE.length; i++) {
       this.htmlChartFormatCombo.addItem(CSUtil.CHART_FORMAT_TYPE[i]);
     }

     htmlChartFormatCombo.setBounds(301, 152, 100, 20);
     browserLabel.setBounds(12, 181, 98, 20);
     textOverflowLabel.setBounds(12, 212, 98, 20);
     resolutionLabel.setBounds(12, 243, 98, 20);
     browserCombo.addItem("IE");
     browserCombo.addItem("NETSCAPE");
     browserCombo.setBounds(121, 181, 120, 20);

     overflowCombo.addItem("VISIBLE");
     overflowCombo.addItem("HIDDEN");
     overflowCombo.setBounds(121, 212, 120, 20);
     htmlResolutionField.setBounds(121, 243, 120, 20);

     panel.add(toHtmlCheck);
     panel.add(separator);
     panel.add(useChartLabel);
     panel.add(htmlFileLabel);
     panel.add(this.browserLabel);
     panel.add(this.textOverflowLabel);
     panel.add(this.resolutionLabel);
     panel.add(htmlFileField);
     panel.add(this.htmlResolutionField);
     panel.add(this.appletChartRadio);
     panel.add(this.imageChartRadio);
     panel.add(this.htmlChartFormatCombo);
     panel.add(singleFileCheck);
     panel.add(hyperlinkCheck);
     panel.add(pageNumberCheck);
     panel.add(this.absoluteCheck);
     panel.add(drilldownFileCheck);
     panel.add(htmlNoMarginCheck);
     panel.add(this.browserCombo);
     panel.add(this.overflowCombo);
     panel.setVisible(false);
    // Keeps page number and hyperlink tied to Single File while the dialog is open.
    // setHtmlOptionsEnabled applies the same rule when HTML export is switched on.
    singleFileCheck.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if(singleFileCheck.isSelected()){
          hyperlinkCheck.setEnabled(true);
          hyperlinkCheck.setSelected(true);

          pageNumberCheck.setEnabled(true);
          pageNumberCheck.setSelected(true);
        }
        else{
          hyperlinkCheck.setEnabled(false);
          hyperlinkCheck.setSelected(false);

          pageNumberCheck.setEnabled(false);
          pageNumberCheck.setSelected(false);
        }
      }
    });
    // The chart format combo is usable only with image charts. Selecting Applet Chart deselects
    // this radio through the group and so disables the combo.
    imageChartRadio.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if(imageChartRadio.isSelected())
        {
           htmlChartFormatCombo.setEnabled(true);
        }
        else
             htmlChartFormatCombo.setEnabled(false);
      }
    });

    return panel;
  }

  /**
   * Builds the PDF panel. The Mode box holds the two exclusive chart radios, and below it sit the
   * compression slider with its echo field and the encryption fields.
   */
  private JPanel createPdfPanel(){
    JPanel panel = new JPanel();
    JPanel pagePanel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);
    panel.setBounds(134, 0, 410, 364);
    toPdfCheck.setBounds(12, 12, 180, 20);
    separator.setBounds(0, 37, 410, 2);
    pdfFileLabel.setBounds(12, 52, 98, 20);
    pdfFileField.setBounds(121, 52, 270, 20);
     /* for pdf settings */
    pagePanel.setBorder(BorderFactory.createTitledBorder(" Mode "));
    pagePanel.setBounds(62, 83, 345, 85);
    pagePanel.setLayout(null);
    bitmapChartRadio.setBounds(11, 23, 330, 20);
    vectorChartRadio.setBounds(11, 45, 330, 20);
    pdfNoMarginCheck.setBounds(270, 173, 140, 20);
    drilldownCheck.setBounds(121, 173, 140, 20);
    tocCheck.setBounds(270, 196, 140, 20);
    compressImageCheck.setBounds(121, 196, 140, 20);
    // Labels are painted at each major tick. With spacing 50 over the default 0 to 100 range, that
    // gives 0, 50 and 100.
    compressSlider.setPaintLabels(true);
    compressSlider.setValue(20);
    compressSlider.setMajorTickSpacing(50);
    compressSlider.setBounds(130, 219, 140, 45);
    encryptCheck.setBounds(121, 265, 140, 20);
    passwordLabel.setBounds(121, 288, 140, 20);
    confirmPasswordLabel.setBounds(121, 311, 140, 20);
    passwordField.setBounds(230, 288, 140, 20);
    confirmPasswordField.setBounds(230, 311, 140, 20);
    compressValueField.setBounds(275, 219, 40, 20);
    // The document is installed before setText, so the initial "20" goes through the same input
    // rule as typing.
    compressValueField.setDocument(new CompressValueDocument());
    compressValueField.setText("20");
    percentLabel.setBounds(320, 219, 40, 20);

    panel.add(toPdfCheck);
    panel.add(separator);
    panel.add(pdfFileLabel);
    panel.add(pdfFileField);
    panel.add(pagePanel);

    pagePanel.add(this.bitmapChartRadio);
    pagePanel.add(this.vectorChartRadio);
    panel.add(this.pdfNoMarginCheck);
    panel.add(this.drilldownCheck);
    panel.add(this.tocCheck);
    panel.add(this.compressImageCheck);
    panel.add(this.compressSlider);
    panel.add(this.compressValueField);
    panel.add(this.percentLabel);
    panel.add(this.encryptCheck);
    panel.add(this.passwordLabel);
    panel.add(this.confirmPasswordLabel);
    panel.add(this.passwordField);
    panel.add(this.confirmPasswordField);

    panel.setVisible(false);
    compressImageCheck.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // The compress value is -1 while compression is off. When compression is on, the value is
        // taken from the slider.
        compressEnabled = ((JCheckBox) e.getSource()).isSelected();
        compressValue = compressEnabled?compressSlider.getValue():-1;
        // exportEnabled is tested as well, so these widgets are not enabled while PDF export is
        // off.
        compressSlider.setEnabled(compressEnabled&&exportEnabled);
        compressValueField.setEnabled(compressEnabled&&exportEnabled);
        percentLabel.setEnabled(compressEnabled&&exportEnabled);
      }});
      // Same rule for the password widgets: both encryption and PDF export must be on.
      encryptCheck.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
           pdfPasswordEnabled = ((JCheckBox) e.getSource()).isSelected();
           passwordLabel.setEnabled(pdfPasswordEnabled&&exportEnabled);
           confirmPasswordLabel.setEnabled(pdfPasswordEnabled&&exportEnabled);
           passwordField.setEnabled(pdfPasswordEnabled&&exportEnabled);
           confirmPasswordField.setEnabled(pdfPasswordEnabled&&exportEnabled);
         }
      });
         // Each slider move updates compressValue and rewrites the echo field. That setText passes
         // through CompressValueDocument, so its input rule also applies to the slider's number.
         compressSlider.addChangeListener(new javax.swing.event.ChangeListener() {
         public void stateChanged(ChangeEvent e) {
             compressValue= ((JSlider)e.getSource()).getValue();
             compressValueField.setText(String.valueOf(compressValue));
         }
     });
     return panel;
  }

  /**
   * Builds the text panel. The Unstandard box (user density) and the Standard box (delimited
   * options) are placed at the same spot, and only Standard starts hidden.
   */
  private JPanel createTextPanel(){
    JPanel panel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);
    panel.setBounds(134, 0, 410, 364);
    toTextCheck.setBounds(12, 12, 180, 20);
    separator.setBounds(0, 37, 410, 2);
    textFileLabel.setBounds(12, 52, 98, 20);
    textFileField.setBounds(121, 52, 270, 20);
    compressTxtCheck.setBounds(121,83,120,20);
    headerFooterCheck.setBounds(121, 114, 180, 20);
    this.windowsEolRadio.setBounds(121,137,240,20);
    this.unixEolRadio.setBounds(121,160,240,20);
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(this.windowsEolRadio);
    buttonGroup.add(this.unixEolRadio);
    delimitedCheck.setBounds(121, 183, 180, 20);
    unstandardPanel.setBorder(BorderFactory.createTitledBorder(" Unstandard "));
    unstandardPanel.setBounds(121, 212, 250, 120);
    unstandardPanel.setLayout(null);
    userDensityCheck.setBounds(11, 23, 180, 20);
    horizontalDensityLabel.setBounds(12, 46, 110, 20);
    verticalDensityLabel.setBounds(12, 77, 110, 20);
    charHeightField.setBounds(131, 46, 60, 20);
    this.charWidthField.setBounds(131,77,60,20);

    standardPanel.setBorder(BorderFactory.createTitledBorder(" Standard "));
    standardPanel.setBounds(121, 212, 250, 170);
    standardPanel.setLayout(null);
    repeatColumnCheck.setBounds(11, 23, 150, 20);
    keepQuoteCheck.setBounds(11, 46, 150, 20);
    formatLabel.setBounds(12, 75, 60, 20);
    delimiterLabel.setBounds(12,106,60,20);
    // Three delimiter choices in a fixed order; the listener below maps index 0 to a comma, 1 to a
    // tab and 2 to a custom character.
    delimiterCombo.addItem(JViewResource.getDlgText("ExportDialog", "CSVDelim"));
    delimiterCombo.addItem(JViewResource.getDlgText("ExportDialog", "TabDelim"));
    delimiterCombo.addItem(JViewResource.getDlgText("ExportDialog", "CustomDelim"));


    delimiterCombo.setBounds(76, 75, 140, 20);
    delimiterField.setBounds(76, 106, 140, 20);
    // DelimiterDocument limits the field to one character and writes each accepted character into
    // delimiter.
    delimiterField.setDocument(new DelimiterDocument());

    panel.add(toTextCheck);
    panel.add(separator);
    panel.add(textFileLabel);
    panel.add(textFileField);
    panel.add(this.compressTxtCheck);
    panel.add(this.windowsEolRadio);
    panel.add(this.unixEolRadio);
    panel.add(this.headerFooterCheck);
    panel.add(delimitedCheck);
    panel.add(unstandardPanel);
    unstandardPanel.add(userDensityCheck);
    unstandardPanel.add(horizontalDensityLabel);
    unstandardPanel.add(verticalDensityLabel);
    unstandardPanel.add(charHeightField);
    unstandardPanel.add(charWidthField);

    panel.add(standardPanel);
    standardPanel.add(repeatColumnCheck);
    standardPanel.add(keepQuoteCheck);
    standardPanel.add(formatLabel);
    standardPanel.add(delimiterLabel);
    standardPanel.add(delimiterCombo);
    standardPanel.add(delimiterField);
    standardPanel.setVisible(false);

    // For the custom entry it presets ';' in the field; that setText goes through
    // DelimiterDocument and stores ';' again. For comma or tab it clears the field, so a later
    // custom entry starts from an empty one-character slot.
    delimiterCombo.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(ItemEvent e) {
           int selection = delimiterCombo.getSelectedIndex();
           if (selection == 2) {
             delimiter = ';';
             delimiterField.setText(delimiter + "");
             delimiterField.selectAll();
             delimiterField.setEnabled(true);
             delimiterField.setEnabled(true);
             delimiterLabel.setEnabled(true);
           }
           else {
             delimiter = selection == 0 ? ',' : '\t';
             delimiterField.setText("");
             delimiterField.setEnabled(false);
             delimiterLabel.setEnabled(false);
           }
         }
       });
     panel.setVisible(false);
     return panel;
  }

  private JPanel createPsPanel(){
    JPanel panel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);

    panel.setBounds(134, 0, 410, 364);
    toPsCheck.setBounds(12, 12, 180, 20);
    separator.setBounds(0, 37, 410, 2);
    psFileLabel.setBounds(12, 52, 98, 20);
    psFileField.setBounds(121, 52, 270, 20);
    psNoMarginCheck.setBounds(121, 83, 140, 20);
    panel.add(toPsCheck);
    panel.add(separator);
    panel.add(psFileLabel);
    panel.add(psFileField);
    panel.add(this.psNoMarginCheck);
    panel.setVisible(false);
    return panel;
  }

  /**
   * Builds the Excel panel; Include Shapes starts tied to the Excel 2000 box through the listener
   * added below.
   */
  private JPanel createExcelPanel(){
    JPanel panel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);
    panel.setBounds(134, 0, 410, 364);
    toExcelCheck.setBounds(12, 12, 180, 20);
    separator.setBounds(0, 37, 410, 2);
    excelFileLabel.setBounds(12, 52, 98, 20);
    excelFileField.setBounds(121, 52, 270, 20);
    excel2000Check.setBounds(121,83,100,20);
    includeShapesCheck.setBounds(221,83,200,20);
    wordWrapLabel.setBounds(12, 112, 98, 20);
    // Word wrap entries come from APIConst.WordWrapID in order, so isXlsWordWrap's index points
    // into that array.
    for (int i = 0; i < APIConst.WordWrapID.length; i++) {
      wordWrapCombo.addItem(APIConst.WordWrapID[i]);
    }
    wordWrapCombo.setBounds(121, 112, 120,20);

    panel.add(toExcelCheck);
    panel.add(separator);
    panel.add(excelFileLabel);
    panel.add(excelFileField);
    panel.add(this.excel2000Check);
    panel.add(this.includeShapesCheck);
    panel.add(wordWrapLabel);
    panel.add(wordWrapCombo);

    panel.setVisible(false);

    // Excel 2000 output disables Include Shapes, while the box's checked state is kept.
    excel2000Check.addItemListener(new java.awt.event.ItemListener() {
    public void itemStateChanged(ItemEvent e) {
        if(excel2000Check.isSelected())
           includeShapesCheck.setEnabled(false);
        else
           includeShapesCheck.setEnabled(true);
    }});

    return panel;
  }

  private JPanel createRtfPanel(){
    JPanel panel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);
    panel.setBounds(134, 0, 410, 364);
    separator.setBounds(0, 37, 410, 2);
    toRtfCheck.setBounds(12, 12, 180, 20);
    rtfFileLabel.setBounds(12, 52, 98, 20);
    rtfFileField.setBounds(121, 52, 270, 20);
    rtfNoMarginCheck.setBounds(121, 83, 140, 20);
    panel.add(toRtfCheck);
    panel.add(rtfFileLabel);
    panel.add(rtfFileField);
    panel.add(this.rtfNoMarginCheck);
    panel.add(separator);
    panel.setVisible(false);
    return panel;
  }

  /**
   * The base xsd field built here is read as typed by getXSFileName.
   */
  private JPanel createXmlPanel(){
    JPanel panel = new JPanel();
    JSeparator separator = new JSeparator();
    panel.setLayout(null);
    panel.setBounds(134, 0, 410, 364);
    toXmlCheck.setBounds(12, 12, 180, 20);
    separator.setBounds(0, 37, 410, 2);
    xmlFileLabel.setBounds(12, 52, 98, 20);
    xmlFileField.setBounds(121, 52, 270, 20);
    baseXsdLabel.setBounds(12, 83, 98, 20);
    xsdField.setBounds(121, 83, 270, 20);
    onlyDataCheck.setBounds(121, 114, 120, 20);
    panel.add(toXmlCheck);
    panel.add(xmlFileLabel);
    panel.add(xmlFileField);
    panel.add(this.baseXsdLabel);
    panel.add(this.xsdField);
    panel.add(this.onlyDataCheck);
    panel.add(separator);
    panel.setVisible(false);
    return panel;
  }

  /**
   * OK closes the dialog only when checkPdfPW passes; a password mismatch leaves it open with ok
   * still false. ok and the file names are set before dispose, so they are ready when the modal
   * show() in the constructor returns. Cancel disposes without touching them, leaving ok false and
   * the names null.
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    // If dialog OK Cancel
    if (obj == okButton){
       if (checkPdfPW()) {
          ok = true;
          updateFileNames();
          dispose();
       }
    }
   else if (obj == cancelButton) {
      dispose();
    }
   else if (obj == helpButton) {
     // Opens this dialog's help topic through JHelp, without closing the dialog.
     JHelp.helpLink(30019);
   }
  }


  /**
   * Handles the eight To check boxes and the two text-layout boxes. Each To box enables its option
   * group, records its selected flag for updateFileNames, and marks the list entry that is
   * currently selected. That entry is the matching one because a To box is only visible on the
   * panel showPanel opened for the selected entry.
   */
  public void itemStateChanged(ItemEvent e)
  {
    Object obj = e.getSource();
    // If in panel check box be selected
    if(obj instanceof JCheckBox){
      JCheckBox btn=(JCheckBox)obj;
      //for text options
      if(btn==toTextCheck) {
          setTextOptionsEnabled(btn.isSelected());
          textSelected = btn.isSelected();
          ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
          formatList.repaint();
      }
      else if(btn==toJReportCheck){
         setResultOptionsEnabled(btn.isSelected());
         rstSelected = btn.isSelected();
          ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
          formatList.repaint();
      }
      else if(btn==toHtmlCheck){
         setHtmlOptionsEnabled(btn.isSelected());
         htmlSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
      }
      else if(btn==toPdfCheck){
         setPdfOptionsEnabled(btn.isSelected());
         pdfSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
         // After setPdfOptionsEnabled, the password widgets are set again from encryptCheck alone.
         passwordField.setEnabled(encryptCheck.isSelected());
         confirmPasswordField.setEnabled(encryptCheck.isSelected());
         passwordLabel.setEnabled(encryptCheck.isSelected());
         confirmPasswordLabel.setEnabled(encryptCheck.isSelected());
      }
      else if(btn==toPsCheck){
         setPsOptionsEnabled(btn.isSelected());
         psSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
      }
      else if(btn==toExcelCheck){
         setExcelOptionsEnabled(btn.isSelected());
         xlsSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
      }
      else if(btn==toRtfCheck){
         setRtfOptionsEnabled(btn.isSelected());
         rtfSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
      }
      else if(btn==toXmlCheck)
       {
         setXmlOptionsEnabled(btn.isSelected());
         xmlSelected = btn.isSelected();
         ((CheckData)formatList.getSelectedValue()).setSelected(btn.isSelected());
         formatList.repaint();
       }
       else if(btn==delimitedCheck)
       {
           // Switches between the Standard and Unstandard boxes and sets the delimited options.
           // Keep Quote is checked whenever delimited format is turned on, and user density is
           // offered only for the non-delimited layout.
           boolean select = delimitedCheck.isSelected();

           standardPanel.setVisible(select);
           unstandardPanel.setVisible(!select);
           repeatColumnCheck.setEnabled(select);
           
           keepQuoteCheck.setEnabled(select);
           keepQuoteCheck.setSelected(select);
           formatLabel.setEnabled(select);
           delimiterCombo.setEnabled(select);
           delimiterLabel.setEnabled(select);
           delimiterField.setEnabled(select);
           // Repeats the custom-index test, so the delimiter field is usable only for index 2;
           // this overrides the plain setEnabled just above.
           if (select) {
             if (delimiterCombo.getSelectedIndex() == 2) {
               delimiterField.setEnabled(true);
               delimiterLabel.setEnabled(true);
             }
             else {
               delimiterField.setEnabled(false);
               delimiterLabel.setEnabled(false);
             }
           }
           userDensityCheck.setEnabled(!select);
       }
       else if(btn==userDensityCheck)
       {
         // Toggling user density clears both fields, so getCharHeight and getCharWidth return -1
         // until new numbers are typed.
         charHeightField.setText("");
         charWidthField.setText("");

         boolean select = btn.isSelected();
         this.horizontalDensityLabel.setEnabled(select);
         this.verticalDensityLabel.setEnabled(select);
         charHeightField.setEnabled(select);
         charWidthField.setEnabled(select);
       }
    }
  }



  /**
   * Tests the os.name system property for a "Windows" prefix; a missing property counts as not
   * Windows.
   */
  public boolean isWindows() {
    String os = System.getProperty("os.name");
    if (os == null) return false;
    if (os.startsWith("Windows")) return true;
    return false;
  }
   /**
    * Filters input into the compression field. An insert is accepted only if it parses as an
    * integer and the field holds fewer than 3 characters; when the field already holds 2, the
    * first must be "1". Example: typing "1", "0", "0" builds 100, while "2", "5" then "0" is
    * refused at the third character.
    */
   class CompressValueDocument extends PlainDocument {
     public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
       boolean ok = false;
       try {
         int i = Integer.parseInt(str);
         ok = i >= 0 && i <= 100;
         ok = (getLength() < 3) ? true:false;
         if (getLength()==2 && !getText(0,1).equals("1")) ok = false;
       }
       catch (Exception e) {
         // Text that is not an integer, such as a letter or a lone minus sign, throws here and is
         // refused.
         ok = false;
       }
       if (ok) super.insertString(offset, str, attr);
     }
   }
   /**
    * Holds at most one character: any insert into a non-empty field is refused, and a single
    * double-quote character is refused. Each accepted single character becomes the dialog's
    * delimiter at once, so getDelimiter follows the field as the user types.
    */
   class DelimiterDocument extends PlainDocument {
     public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
       boolean ok = (getLength() < 1);
       if (ok && str.length() == 1) ok = str.charAt(0) != '"';
       if (ok && str.length() == 1) delimiter = str.charAt(0);
       if (ok) super.insertString(offset, str, attr);
     }
   }

 }
