/*
 * Command-line demo: connects to the Vault at the first argument, or to a local default, and logs
 * in on open. It then prints Id, Name and Status for each Document whose Id is above 102, in
 * ascending Id order.
 */
package cdata.jdbc.veevavault;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The README's example: prints the Documents whose Id is above a value, against a running Vault. */
public class Example {

    public static void main(String[] args) throws Exception {
        String vaultUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8080";
        Connection conn = DriverManager.getConnection(
                "jdbc:veevavault:URL=" + vaultUrl + ";User=tester@example.com;Password=secret;ConnectOnOpen=true");
        PreparedStatement ps = conn.prepareStatement("SELECT Id, Name, Status FROM Documents WHERE Id > ? ORDER BY Id");
        ps.setInt(1, 102);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            System.out.println(rs.getInt("Id") + "  " + rs.getString("Name") + "  (" + rs.getString("Status") + ")");
        }
        conn.close();
    }
}
