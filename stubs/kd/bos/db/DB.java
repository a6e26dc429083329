// Stand-in of the host platform's API (not the real platform): SQL on one in-memory H2 database for all routes.
package kd.bos.db;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

import kd.bos.algo.DataSet;

public class DB {

    private static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1";
    private static final String SCHEMA = "kd/bos/db/schema.sql";
    private static boolean created;

    /** Runs the query and hands its ResultSet to the handler. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params);
                ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /** The rows of the query; columns are named by their labels in lower case. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DataSet.of(query(route, sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }));
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Date)
                        ? new Timestamp(((java.util.Date) p).getTime()) : p);
            }
        }
        return ps;
    }

    /** A connection to the database, which is created from the schema file at first use. */
    private static synchronized Connection connect() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!created) {
            try (Reader schema = openSchema()) {
                RunScript.execute(conn, schema);
            } catch (Exception e) {
                conn.close();
                throw new SQLException("Cannot create the database from " + SCHEMA, e);
            }
            created = true;
        }
        return conn;
    }

    private static Reader openSchema() throws Exception {
        InputStream in = DB.class.getResourceAsStream("/" + SCHEMA);
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        return Files.newBufferedReader(Paths.get("stubs", SCHEMA), StandardCharsets.UTF_8);
    }
}
