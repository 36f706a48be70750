/*
 * Loads pool settings from a properties file in the report bin directory and starts a JDBC data
 * source when built. getConnection sends the WebLogic pool driver to a lazily created
 * BeaDataSource, after a JVM version check. Every other driver goes to the JDBC data source. The
 * disconnect, release, dispose and dump calls reach only the JDBC data source.
 */
package toolkit.db.version2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import jet.ReportEnv;
import jet.log.JRLogger;

import toolkit.config.ConnectionPoolConfig;
import toolkit.config.PoolConfig;

/** Connection pool service, dispatching to the JDBC or the WebLogic data source.
 */

public class PoolService {
  ConnectionPoolConfig poolConfig;
  JdbcDataSource jdbcDataSource;
  BeaDataSource beaDataSource;
  // bea ds prefix
  public static final String BEAURLPREFIX = "jdbc:weblogic:mirevo:";
  public static final String BEAPOOLDRIVER =
      "weblogic.mirevo.pool.Driver";
   private static JRLogger logger ;

  public PoolService() {
    Properties props;

    String fName = ReportEnv.binPath + "ConnectionPoolConfig.properties";
    poolConfig = new ConnectionPoolConfig();
    try {
      FileInputStream fis = new FileInputStream(fName);
      props = new Properties();
      props.load(fis);
      fis.close();
      // A missing or unreadable file is ignored. The config then keeps only what the no-argument
      // constructor set up, and the JDBC data source still starts.
      poolConfig.createConfig(props);
    }
    catch (IOException e) {
    }
    //create jdbcDataSource
    jdbcDataSource = new JdbcDataSource(this);
    jdbcDataSource.start();
  }

  public Connection getConnection(String driverClassName,
                                  String url, String user, String password, String defaultCatalog) throws SQLException,
      ClassNotFoundException {

        //debug
        if( logger.isDebugEnabled()){
          StringBuffer debugMsg =new StringBuffer();
          debugMsg.append("get connection\n");
          debugMsg.append("driver name: ");
          debugMsg.append(driverClassName);
          debugMsg.append(", url: ");
          debugMsg.append(url);
          debugMsg.append(", use name: ");
          debugMsg.append(user);
          logger.debug(debugMsg.toString());
        }
      // The driver name must equal BEAPOOLDRIVER exactly.
      if( isBeaPoolDriver( driverClassName )){

        if(!checkJvmVersion()){
          throw new SQLException("this version of JVM doesn't support the access to weblogic's DataSource, try jdk1.3.1 or higher verion");
        }
        // Created on first use, so WebLogic classes are needed only for that driver. A missing
        // class becomes an SQLException.
        if( beaDataSource == null ){

          try {
            //create beaDataSource
            beaDataSource = new BeaDataSource();
          }
          catch (NoClassDefFoundError ex) {

            if(logger.isErrorEnabled()){
              logger.error("Connection Pool message\n", ex);
            }
            throw new SQLException("can't get connection: please add weblogic.jar to classpath");
          }
        }
        // The default catalog is not passed on to the WebLogic path.
        return beaDataSource.getConnection(url, user, password);
      }
      else {
        return jdbcDataSource.getConnection(driverClassName, url, user,
            password, defaultCatalog);
      }
  }

   /**
    * Only JDBC-pooled connections are affected; BeaDataSource connections are untouched.
    */
   public void disconnect(String URL, String user) throws SQLException {
     jdbcDataSource.disconnect(URL, user);
   }

   public void disconnect(String URL) throws SQLException {
     jdbcDataSource.disconnect(URL);
   }

   public void disconnect(int hashCode) throws SQLException {
     jdbcDataSource.disconnect(hashCode);
   }

   public ConnectionPoolConfig getConnectionPoolConfig() {
     return poolConfig;
   }

   public PoolConfig getPoolConfig(String url) {
     return poolConfig.getConfig(url);
   }

   public JdbcDataSource getJdbcDataSource() {
     return jdbcDataSource;
   }

    public BeaDataSource getBeaDataSource() {
      return beaDataSource;
    }
   public void dump( Writer out ) throws IOException {
     out.write("dump connection pool:\r\n");
     jdbcDataSource.dump(out);
     out.write("end dump\r\n");
   }

   private boolean isBeaPoolDriver(String driverClassName) {
      if( driverClassName == null ){
        return false;
      }
      return driverClassName.equals(BEAPOOLDRIVER);
    }

    private boolean checkJvmVersion() {
      String jvmVersion  = System.getProperty("java.vm.version") ;
      // A "1.x" version compares only the third character: "1.3.1" passes with '3', while "1.2.2"
      // fails. Later versions ("17.0.9") no longer start with "1." and all pass.
      return  !jvmVersion.startsWith("1.") || jvmVersion.charAt(2)>'2';
    }

   /**
    * Any SQLException from closing pooled connections is dropped.
    */
   public void dispose(){

     try{
       jdbcDataSource.dispose();
     }catch(SQLException e){

     }
   }
   /**
    * Evicts idle or expired JDBC connections and drops any SQLException.
    */
   public void release(){

     try{
       jdbcDataSource.release();
     }catch(SQLException e){

     }
   }


   public void destroy(){
      // Connections are closed before the config they were built from is disposed.
      dispose();
      poolConfig.dispose();

   }
   static {
     logger =  JRLogger.getLogger(PoolService.class.getName());
   }
}
