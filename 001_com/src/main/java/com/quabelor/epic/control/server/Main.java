package com.quabelor.epic.control.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitebex.apex.datasynchronizer.DataSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.quabelor.epic.EpicFolder;
import com.quabelor.epic.EpicUploadDataType;
import com.quabelor.epic.serialization.TableInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The EPIC server's import, which ProcessEpicDatasyncJob starts from the EPIC install folder for each queued job:
 * {@code import <install> <jobId>}. It loads the job's upload (gzipped JSON lines, the manifest first, as the EPIC
 * client sends them; kept under {@code <install>/<orgId>/epic-upload/}) into the staging tables, then runs the data
 * synchronizer on them for the job's company, as the job's submitter, with the upload's manifest
 * ({@code <install>/conf/datasync.xml} is its configuration file), and records the job's outcome.
 * The exit code is the synchronizer's: 0 when it ran, -1 when it or the load failed.
 */
public class Main {

	static final String CONFIG_FILE = "conf/datasync.xml";
	static final String ACTION = "alarmpoint_action";
	static final String LAST_SYNC_DATE = "last_sync_date";

	public static void main(String[] args) {
		if (args.length != 3 || !"import".equals(args[0])) {
			System.err.println("Usage: Main import <install> <jobId>");
			System.exit(-1);
		}
		int exit = -1;
		try {
			exit = importJob(ConfigurationBeanFactory.getInstance().getApplicationContext(), new File(args[1]), Long.parseLong(args[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the context's pools and threads would keep the process alive
		System.exit(exit);
	}

	static int importJob(ApplicationContext context, File install, long jobId) throws Exception {
		EpicJobService jobs = context.getBean("transactionalEpicJobService", EpicJobService.class);
		EpicJob job = context.getBean("transactionTemplate", TransactionTemplate.class).execute(status -> {
			EpicJob read = jobs.getJob(jobId);
			read.getOrganization().getName();
			return read;
		});
		String company = job.getOrganization().getName();
		if (job.getSynchronizerName() == null) {
			job.setSynchronizerName(UUID.randomUUID().toString());
		}
		if (job.getTotalRowFailures() == null) {
			job.setTotalRowFailures(0);
		}
		job.setLoadStarted(new Date());
		job.setStatus(SynchronizationJobStatus.FILE_LOADING);
		jobs.updateJob(job);

		Properties manifest;
		File upload = new File(new File(install, EpicFolder.getEpicUploadFolderPath(job.getOrganization().getId())), job.getFileName());
		try (InputStream in = new GZIPInputStream(new FileInputStream(upload))) {
			manifest = load(context.getBean("alarmPointDataSource", DataSource.class), in, job.getType());
		} catch (IOException | RuntimeException e) {
			conclude(jobs, job, SynchronizationJobStatus.FILE_LOAD_FAILED);
			throw e;
		}
		job.setStatus(SynchronizationJobStatus.DATA_SYNC_PROCESSING);
		jobs.updateJob(job);

		System.setProperty("datasync.company", company);
		if (job.getSubmitter() != null) {
			System.setProperty("datasync.sync.user", job.getSubmitter().getTargetName());
		}
		DataSynchronizerImpl.SyncReturnValue result;
		try {
			result = new DataSynchronizerImpl().doWork(new String[] { "-f", new File(install, CONFIG_FILE).getPath(), "-c", company },
					false, job.getSynchronizerName(), manifest);
		} catch (Exception e) {
			conclude(jobs, jobs.getJob(jobId), SynchronizationJobStatus.DATA_SYNC_FAILED);
			throw e;
		}
		ReportKeeper.SummaryReport report = result.getReport();
		SynchronizationJobStatus status = result.getExitValue() != 0 ? SynchronizationJobStatus.DATA_SYNC_FAILED
				: report != null && report.getFailureCount() + report.getPartiallyFailureCount() > 0 ? SynchronizationJobStatus.COMPLETED_WITH_ERRORS
				: SynchronizationJobStatus.JOB_SUCCESS;
		conclude(jobs, jobs.getJob(jobId), status);
		return result.getExitValue();
	}

	private static void conclude(EpicJobService jobs, EpicJob job, SynchronizationJobStatus status) {
		job.setStatus(status);
		job.setJobConcluded(new Date());
		jobs.updateJob(job);
	}

	/**
	 * Puts an upload's rows into the staging tables of TableInfo and returns its manifest. A row new to its table, or
	 * one that differs from its staged row (in the columns a delta compares) or was not synchronized yet, is staged to
	 * be added or updated (action Y); a staged row the upload no longer has is staged to be removed (R), unless it was
	 * removed already (X). Rows are matched on their table's key columns; only columns the staging table has are taken.
	 */
	static Properties load(DataSource dataSource, InputStream upload, EpicUploadDataType type) throws IOException {
		Properties manifest = new Properties();
		Map<String, List<Map<String, String>>> tables = new HashMap<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(upload, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.isEmpty()) {
				continue;
			}
			JsonObject object = JsonParser.parseString(line).getAsJsonObject();
			String table = object.remove("tableName").getAsString();
			Map<String, String> row = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> column : object.entrySet()) {
				row.put(column.getKey(), column.getValue().isJsonNull() ? null : column.getValue().getAsString());
			}
			if ("MANIFEST".equals(table)) {
				row.values().removeIf(value -> value == null);
				manifest.putAll(row);
			} else {
				tables.computeIfAbsent(table, name -> new ArrayList<>()).add(row);
			}
		}
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		for (String table : TableInfo.getTableNames()) {
			stage(jdbc, table, tables.getOrDefault(table, new ArrayList<>()), type);
		}
		return manifest;
	}

	private static void stage(JdbcTemplate jdbc, String table, List<Map<String, String>> rows, EpicUploadDataType type) {
		List<String> columns = jdbc.query("SELECT * FROM " + table + " WHERE 1 = 0", resultSet -> {
			List<String> names = new ArrayList<>();
			ResultSetMetaData metaData = resultSet.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				names.add(metaData.getColumnName(i).toLowerCase());
			}
			return names;
		});
		List<String> keys = lowerCase(Arrays.asList(TableInfo.getPrimaryKeys(table)));
		keys.remove(ACTION);
		Set<String> compared = new HashSet<>(columns);
		compared.removeAll(lowerCase(TableInfo.getDeltaExcludeColumns(table, type.name())));
		compared.remove(ACTION);

		Map<List<String>, Map<String, String>> staged = new HashMap<>();
		jdbc.query("SELECT * FROM " + table, resultSet -> {
			Map<String, String> row = new HashMap<>();
			for (String column : columns) {
				row.put(column, resultSet.getString(column));
			}
			staged.put(key(row, keys), row);
		});
		for (Map<String, String> uploaded : rows) {
			Map<String, String> row = new LinkedHashMap<>();
			uploaded.forEach((column, value) -> row.put(column.toLowerCase(), value));
			row.keySet().retainAll(columns);
			row.remove(ACTION);
			row.remove(LAST_SYNC_DATE);
			Map<String, String> old = staged.remove(key(row, keys));
			row.put(ACTION, "Y");
			if (old == null) {
				List<String> names = new ArrayList<>(row.keySet());
				update(jdbc, "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
						+ names.stream().map(name -> "?").collect(Collectors.joining(", ")) + ")", new ArrayList<>(row.values()));
			} else if (!"S".equals(old.get(ACTION)) || row.keySet().stream().anyMatch(column -> compared.contains(column)
					&& !String.valueOf(row.get(column)).equals(String.valueOf(old.get(column))))) {
				List<String> values = new ArrayList<>(row.values());
				values.addAll(key(row, keys));
				update(jdbc, "UPDATE " + table + " SET " + row.keySet().stream().map(name -> name + " = ?").collect(Collectors.joining(", "))
						+ ", " + LAST_SYNC_DATE + " = NULL WHERE " + where(keys), values);
			}
		}
		for (Map<String, String> old : staged.values()) {
			if (!"X".equals(old.get(ACTION))) {
				List<String> values = new ArrayList<>(Arrays.asList("R"));
				values.addAll(key(old, keys));
				update(jdbc, "UPDATE " + table + " SET " + ACTION + " = ?, " + LAST_SYNC_DATE + " = NULL WHERE " + where(keys), values);
			}
		}
	}

	private static List<String> key(Map<String, String> row, List<String> keys) {
		return keys.stream().map(row::get).collect(Collectors.toList());
	}

	private static String where(List<String> keys) {
		return keys.stream().map(key -> key + " IS NOT DISTINCT FROM ?").collect(Collectors.joining(" AND "));
	}

	private static List<String> lowerCase(List<String> names) {
		return names.stream().map(String::toLowerCase).collect(Collectors.toList());
	}

	private static void update(JdbcTemplate jdbc, String sql, List<String> values) {
		jdbc.update(sql, statement -> {
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i), Types.OTHER);
			}
		});
	}
}
