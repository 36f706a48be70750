/*
 * Decides whether to accept an X.509 chain by first asking the platform's default SunX509 trust
 * manager and, when that rejects it, showing a modal Swing dialog where the user can grant the
 * chain once, grant it always, or deny it. Static fields hold state shared by all instances: a
 * deny flag, the leaf certificates granted for the session, and the trust store path and password
 * taken from system properties. Granting always adds the chain to an in-memory key store and, when
 * a path is known, writes that store to disk and republishes the trust store properties. The
 * dialog can open a second modal window showing each certificate's fields and MD5/SHA1
 * fingerprints.
 */
package jet.net2.www.http;

import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RelaxedX509TrustManager implements X509TrustManager
{
 private TrustManager trustManager =  null;
 private static boolean sessionTrusted = false;
 private static Vector sessionTrustedCerts = new Vector();
 /**
  * Set by the Deny button; while true, every chain the default manager rejects returns false with
  * no prompt, until the "RelaxedX509TrustManager" property is set to "false".
  */
 private static boolean denied = false;
 private char[] password;
 private String trustStore;
 /**
  * Set only when the property names a non-empty path, so an instance created without the property
  * keeps the path and password recorded by an earlier one.
  */
 private static String trustStorePath = null;
 private FileInputStream trustStoreStream = null;
 private KeyStore keyStore = null;
 private static char[] storedPassword;

 RelaxedX509TrustManager() throws Exception{
  trustStore =System.getProperty("javax.net.ssl.trustStore");
  String trustStorePass = System.getProperty("javax.net.ssl.trustStorePassword");

  if (trustStore == null) trustStore = "";
  // Falls back to a built-in password; it is used to load the key store below and, once recorded,
  // to save it.
  if (trustStorePass == null) password = "mirevo".toCharArray();
  else password = trustStorePass.toCharArray();
  if (trustStore.length() > 0){
    trustStorePath = trustStore;
    storedPassword = password;
  }
  // new File("") does not exist, so an unset or missing store always clears both properties; a
  // SecurityException leaves them as they are.
  try{
    File trust = new File(trustStore);
    if(!trust.exists()){
      Properties prop = System.getProperties();
      prop.remove("javax.net.ssl.trustStore");
      prop.remove("javax.net.ssl.trustStorePassword");
      System.setProperties(prop);
     }
  } catch(SecurityException se){
  }

  try{
   // Initialising with a null key store lets the provider choose its default source; if anything
   // fails, trustManager stays null and the SSLException below is thrown.
   TrustManagerFactory trustManagerFactory=TrustManagerFactory.getInstance("SunX509","SunJSSE");
   trustManagerFactory.init((KeyStore)null);

   trustManager = trustManagerFactory.getTrustManagers()[0];
  } catch(Exception e){
   Properties prop = System.getProperties();
   prop.remove("javax.net.ssl.trustStore");
   prop.remove("javax.net.ssl.trustStorePassword");
   System.setProperties(prop);
  }
  if (trustManager == null){
   throw new SSLException("Could not get default TrustManager instance.");
  }
  // A missing file leaves the stream null, and KeyStore.load with a null stream creates an empty
  // store, so keyStore exists even when no file is found; other load errors propagate out of the
  // constructor.
  try{
    trustStoreStream = new FileInputStream(trustStore);
  }catch(FileNotFoundException exc){
    trustStoreStream = null;
  }
  try {
    keyStore =  KeyStore.getInstance(KeyStore.getDefaultType());
    keyStore.load(trustStoreStream, password);
  } catch(KeyStoreException exc){
     keyStore = null;
  }
 }

 /**
  * Server and client checks share one path: the default check, then the session state, then the
  * prompt.
  */
 public boolean isServerTrusted(X509Certificate[] chain)
 {
  return isClientTrusted(chain);
 }
 
 public boolean isClientTrusted(X509Certificate[] chain)
 {
  // When the default manager accepts the chain, control skips to the final return true without any
  // prompt.
  if(!((X509TrustManager)trustManager).isClientTrusted(chain)){
   // RelaxedX509TrustManager is turned off
   if ("false".equals(System.getProperty("RelaxedX509TrustManager"))) {
    Properties prop = System.getProperties();
    prop.remove("RelaxedX509TrustManager");
    System.setProperties(prop);
    denied = false;
    sessionTrusted = false;
    sessionTrustedCerts.clear();
   }
   if(denied) return false;
   if (keyStore == null || chain== null || chain.length == 0) return false;
   // Only the leaf certificate is remembered, and Vector.contains matches it with equals.
   if(sessionTrusted && sessionTrustedCerts.contains(chain[0])) return true;
   CertDlg prompt;
   try{
    // show() on the modal dialog blocks until the dialog closes; closing it without pressing a
    // button leaves both flags false, so the chain is refused.
    prompt =  new CertDlg(new Frame(), chain);
    prompt.setModal(true);
    prompt.show();

    if(!prompt.grantedOnce){
     if(prompt.grantedAlways) {
       for(int i = 0;i < chain.length;i++){
         // The subject DN string is the alias, so an entry with the same subject is replaced.
         keyStore.setCertificateEntry((chain[i].getSubjectDN()).toString(),chain[i]);
       }
       // With no trust store named there is no file to keep the certificates in; this
       // connection is still granted.
       if(trustStorePath == null) return true;
       // Creates the parent directories so that FileOutputStream can create the file.
       File tmpf = new File(trustStorePath).getAbsoluteFile().getParentFile();
       if(!tmpf.exists()){
         tmpf.mkdirs();
	 }
       FileOutputStream fos = new FileOutputStream(trustStorePath);
       // Saves with the password recorded alongside the path; any exception while saving reaches
       // the catch and returns false, while the entries added above stay in the in-memory store.
       keyStore.store(fos,storedPassword);
       fos.close();
       // Republishes the properties so that trust managers created later from them load the
       // updated file.
       Properties prop = System.getProperties();
       prop.put("javax.net.ssl.trustStore",trustStorePath);
       prop.put("javax.net.ssl.trustStorePassword",new String(storedPassword));
       System.setProperties(prop); 
       return true;
      }
      else return false;
     }
     else{
       // Grant Once: the leaf is remembered, so the same server certificate passes the session
       // check without a new prompt.
       sessionTrustedCerts.add(chain[0]);
       sessionTrusted = true;
       return true;
      }
   }catch(Exception ex) {return false;}
  }
  return true;
 }

 public X509Certificate[] getAcceptedIssuers()
 {
  // Returns the default issuers followed by every key store certificate in alias order; for
  // example, 3 defaults and 2 aliases give an array of 5, with indices 0-2 from parent and 3-4
  // from the iterator.
  X509Certificate[] parent= ((X509TrustManager)trustManager).getAcceptedIssuers();
  X509Certificate[] current=parent;
  if(keyStore!=null){
   try{
    Enumeration aliases = keyStore.aliases();
    Vector vect = new Vector();
    while(aliases.hasMoreElements()){
	Object certName = aliases.nextElement();
	vect.add(keyStore.getCertificate(certName.toString()));
    }
    current = new X509Certificate[current.length + vect.size()];

    Iterator iter = vect.iterator();

    for(int i = 0;i < current.length;i++)
     if(i < parent.length) current[i] = parent[i];
     else current[i] = (X509Certificate)iter.next();
   } catch(KeyStoreException e){}
  }
  return current;
 }

 /**
  * Built without being shown; the caller makes it modal, shows it, and reads
  * grantedAlways/grantedOnce after it closes, while Deny writes the outer static flag instead.
  */
 class CertDlg extends JDialog implements ActionListener {
  private X509Certificate[] certificates;
  private boolean expired  = false;
  private boolean notYetValid = false;
  private Frame owner;
  JLabel issuedToLabel;
  JLabel validityLabel;
  JLabel issuedByLabel;
  JButton grantAlwaysButton;
  JButton grantOnceButton;
  JButton denyButton;
  JButton viewCertButton;

  boolean grantedAlways = false;
  boolean grantedOnce = false;

  CertDlg(Frame parent, X509Certificate[] certs)
  {
   // Creates a dialog with no owner; the frame is used only for positioning and is passed on to
   // ViewCert.
   super();
   certificates = certs;
   owner = parent;
   layoutComponents(parent);
   populateDetails();
  }

  private void layoutComponents(Frame parent)
  {
   setTitle("Sercurity Warning");
   // With a null layout, every component is placed by the absolute bounds set below inside the
   // fixed 500x250 window.
   getContentPane().setLayout(null);
   setResizable(false);
   setSize(500, 250); 
   setLocationRelativeTo(parent);
   
   JLabel labelImg = new JLabel("The certificate sent by the server is unknown and not trustable!"); 
   labelImg.setBounds(5, 5, 400, 20); 
   JLabel issuedToLabel1 = new JLabel("The certificate is issued to");
   issuedToLabel1.setBounds(5, 30, 200, 20);
   issuedToLabel = new JLabel("ISSUED TO");
   issuedToLabel.setBounds(210, 30, 160, 20);

   validityLabel = new JLabel("The Certificate does not expire and is still valid.");
   validityLabel.setBounds(5, 55, 300,20);
   issuedByLabel = new JLabel("The Certificate is issued by a company that is not trusted.");
   issuedByLabel.setBounds(5, 80,350,20);
   JLabel granLabel = new JLabel("Do you want to grant this certificate?");
   granLabel.setBounds(5, 115,250,20);
   
   
   grantOnceButton = new JButton("Grant Once");
   grantOnceButton.setBounds(5, 145, 110, 25);
   grantAlwaysButton = new JButton("Grant always");
   grantAlwaysButton.setBounds(120, 145, 120, 25);

   denyButton = new JButton("Deny");
   denyButton.setBounds(245, 145, 70, 25);
   viewCertButton = new JButton("View Certificate");
   viewCertButton.setBounds(320, 145, 130, 25);  
      
   getContentPane().add(viewCertButton);
   getContentPane().add(denyButton);
   getContentPane().add(grantOnceButton);
   getContentPane().add(grantAlwaysButton);
   getContentPane().add(labelImg);
   getContentPane().add(issuedToLabel1);
   getContentPane().add(granLabel);
   getContentPane().add(validityLabel);
   getContentPane().add(issuedToLabel);
   getContentPane().add(issuedByLabel);
  }

  private void populateDetails()
  {
   // Keeps the text after the first "CN=" up to the next comma; for example, "CN=alpha, O=beta"
   // becomes "alpha".
   String dn = certificates[0].getSubjectDN().getName();
   dn = dn.substring(dn.indexOf("CN=") + 3);
   int end = dn.indexOf(",");
   issuedToLabel.setText(end < 0 ? dn : dn.substring(0, end));
   
   try{
    // Checks against the current time; only one exception can be thrown, so at most one of the two
    // flags is set.
    certificates[0].checkValidity();
   } catch (java.security.cert.CertificateExpiredException e){ expired = true;
   } catch (java.security.cert.CertificateNotYetValidException e){ notYetValid = true;}
   
   if(expired){
     if(notYetValid)
       validityLabel.setText("The Certificate is expired and is not valid.");
     else
       validityLabel.setText("The Certificate is expired and is valid.");
   } else{
     if(notYetValid)
       validityLabel.setText("The Certificate is not expired and is not valid.");
     else
       validityLabel.setText("The Certificate is not expired and is valid.");
   }

   issuedByLabel.setFont(issuedByLabel.getFont().deriveFont(Font.BOLD));
   validityLabel.setFont(validityLabel.getFont().deriveFont(Font.BOLD));
   
   // Each of the four buttons routes to actionPerformed below.
   grantAlwaysButton.addActionListener(this);
   denyButton.addActionListener(this);
   viewCertButton.addActionListener(this);
   grantOnceButton.addActionListener(this);
   
  }
  
  /**
   * Three of the buttons close the dialog, which returns control to the prompt; View Certificate
   * opens a nested modal window and leaves this dialog open.
   */
  public void actionPerformed(ActionEvent e){
   Object source = e.getSource();
   if(source == grantAlwaysButton){
   
    grantedAlways = true;
    dispose();
   }
   else if(source == denyButton){
    RelaxedX509TrustManager.denied = true;
    dispose();
   }
   else if(source == viewCertButton)
     new ViewCert(owner, certificates);
   else if (source == grantOnceButton){
     grantedOnce = true;
     dispose();
   }
  }

  /**
   * Its constructor blocks until OK is pressed because it shows itself modally; a change to either
   * the selected certificate or the selected field recomputes the value text.
   */
  class ViewCert extends JDialog implements ActionListener {
    private X509Certificate[] certificates;
    private JPanel certificatePanel = new JPanel();
    private JPanel fieldPanel = new JPanel();
    private JPanel valuePanel = new JPanel();
    private JComboBox certificateSelector = new JComboBox();
    private JList fieldList = new JList();
    private JTextArea valueArea = new JTextArea();
    private JButton okButton =  new JButton("OK");
    private Frame owner;
    /**
     * Each string must match a branch in updateValue exactly, or selecting it leaves the value
     * text unchanged.
     */
    private final String[] fields = {"Version","Serial Number", "Signature Algorithm",
		     "Issuer", "Validity Period", "Subject", "Signature",
                     "Certificate Fingerprint"};
    private int index = 0;
    
    ViewCert(Frame parent, X509Certificate[] certs){
      super();
      certificates = certs;
      owner = parent;
      layoutComponents(parent);
      initContents();
      setModal(true);
      show();
    }
    
    private void layoutComponents(Frame parent)
    {
      setTitle("Certificate Details");
      getContentPane().setLayout(null);
      setResizable(true);
      setSize(410, 460);
      setLocationRelativeTo(parent);
      certificatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Certificate"));
      certificatePanel.setBounds(10, 10, 380, 60);
      certificatePanel.setLayout(new BorderLayout());
      certificatePanel.add(certificateSelector);
      
      fieldPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Field"));
      fieldPanel.setLayout(new BorderLayout());
      fieldPanel.setBounds(10, 80, 380, 150);
      JScrollPane fieldScrollPane = new JScrollPane(fieldList);
      fieldPanel.add(fieldScrollPane);

      fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      valuePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Value"));
      valuePanel.setLayout(new BorderLayout());
      valuePanel.setBounds(10, 240, 380, 150);
      JScrollPane valueScrollPane = new JScrollPane(valueArea);
      valuePanel.add(valueScrollPane);

      okButton.setBounds(160, 400, 90, 25);

      getContentPane().add(certificatePanel);
      getContentPane().add(fieldPanel);
      getContentPane().add(valuePanel);
      getContentPane().add(okButton);

      
    }

    private void initContents(){
      for(int i = 0;i < certificates.length;i++){
        String dn = certificates[i].getSubjectDN().getName();
        dn = dn.substring(dn.indexOf("CN=") + 3);
        int end = dn.indexOf(",");
        // Labels are numbered from 1, but the combo index equals the chain index that updateValue
        // uses.
        certificateSelector.addItem(i+1+". " + (end < 0 ? dn : dn.substring(0, end)));
      }
      certificateSelector.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent ie){
          updateValue();
        }
      });     
      fieldList.setListData(fields);
      fieldList.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent lse){
          refreshValue();
        }
      });
      // The selection listener is already registered, so this selection triggers updateValue, and
      // the next call recomputes the same text.
      fieldList.setSelectedIndex(0);
      updateValue();
      okButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e){
      if (e.getSource() == okButton){
        dispose();
      }
    }

    /**
     * Hashes the encoded certificate bytes and formats the result as "ALGO: xx:xx:...".
     */
    private String digestLine(byte[] data, String algo) throws Exception
    {
      MessageDigest dig = MessageDigest.getInstance(algo);
      dig.update(data);
      byte[] digested = dig.digest();
      return new String(algo + ": " + toHex(digested));
    }
    private String toHex(byte[] data)
    {
      String hex;
      StringBuffer sb = new StringBuffer();
      for(int i = 0;i<data.length;i++){
          if(i!=0)
            sb.append(":");
          // Masking turns a signed byte into 0-255 before conversion; for example, {10, -1}
          // becomes "0a:ff".
          hex = Integer.toHexString(data[i] & 0xFF);
          if(hex.length()==1){
            sb.append("0"); // pad to two hex digits
          }
          sb.append(hex); 
      }
      return sb.toString();
    }

    private void refreshValue(){
      updateValue();
    }
    private void updateValue()
    {
      // Both listeners route here, so the certificate and the field are read fresh on every
      // change.
      index = certificateSelector.getSelectedIndex();
      String key = (String) fieldList.getSelectedValue();
     
      if(key.equals("Version")){
        valueArea.setText(String.valueOf(certificates[index].getVersion()));
      } else if(key.equals("Serial Number")){
        // BigInteger.toByteArray is two's complement, so a serial of 255 gives {0, -1} and is
        // shown as "00:ff".
        valueArea.setText(toHex(certificates[index].getSerialNumber().toByteArray()));
      } else if(key.equals("Signature Algorithm")){
        valueArea.setText(certificates[index].getSigAlgName());
      } else if(key.equals("Issuer")){
        valueArea.setText(certificates[index].getIssuerDN().getName());
      } else if(key.equals("Validity Period")) {
        valueArea.setText(certificates[index].getNotBefore().toString() +
			" - " + certificates[index].getNotAfter().toString());
      } else if(key.equals("Subject")){
        valueArea.setText(certificates[index].getSubjectDN().getName());
      } else if(key.equals("Signature")){
        valueArea.setText(toHex(certificates[index].getSignature()));
      } else if(key.equals("Certificate Fingerprint")){
        try{
          // A digest or encoding failure is shown in the text area instead of being thrown.
          valueArea.setText(digestLine(certificates[index].getEncoded(), "MD5") + "\n" +
		              digestLine(certificates[index].getEncoded(), "SHA1"));
        } catch(Exception e){
          valueArea.setText("Couldn't calculate fingerprints of the certificate.\n" +
				"Reason: " + e.getMessage());
        }
      }  
    }
  }
 }
}
