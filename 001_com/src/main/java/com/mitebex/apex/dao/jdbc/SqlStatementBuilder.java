/*
 * Assembles a SQL statement by appending text fragments and recording, in the same order, the
 * value for each "?" placeholder it writes. It then prepares a JDBC statement and binds those
 * values by position. Callers chain select, from, any number of AND conditions, then grouping,
 * ordering and paging calls. The text comes out exactly in call order, so the caller must make the
 * calls in the order SQL expects. Some fragments use PostgreSQL syntax such as ilike and the
 * ::INTERVAL cast, and Date values are bound as timestamps read in GMT.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.model.time.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;

public class SqlStatementBuilder  {

	/**
	 * SQL text so far; every method only appends to it, and nothing is ever removed.
	 */
	private final StringBuilder builder = new StringBuilder();

	/**
	 * Bind values in placeholder order: the value at index i is bound to the (i+1)th "?" in the
	 * text.
	 */
	private final List<Object> values = new ArrayList<Object>();

    /**
     * Strategy pattern hook for defining custom behaviour to be implemented by the SqlStatementBuilder in different DBMS versions.
     */
	interface BuilderInterceptor {

        /**
         * Please refer to PreparedStatement to understand prepareStatement initialization.
         */
		public String createPreparedStatementSql(final String sql);

	}
	
	SqlStatementBuilder select(final String selectSql) {
		this.builder.append(" SELECT ").append(selectSql); //$NON-NLS-1$
		return this;
	}

	/**
	 * @param fromSql will be appended with a WHERE TRUE statement so that all conditions can be appended sequentially.
	 */
	SqlStatementBuilder from(final String fromSql) {
		// The WHERE TRUE lets every condition method start with " AND " without knowing whether it
		// writes the first condition.
		this.builder.append(" FROM ").append(fromSql).append(" WHERE TRUE "); //$NON-NLS-1$ //$NON-NLS-2$
		return this;
	}

   	public SqlStatementBuilder addILikeCondition(final String field, final String value) {
   		this.builder.append(" AND ").append(field).append(" ilike ? "); //$NON-NLS-1$ //$NON-NLS-2$ 
		// The value is wrapped in % on both sides so it matches anywhere in the field; for
		// example, "ab" becomes "%ab%".
		this.values.add("%" + value + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		return this;
   	}
   	
   	public SqlStatementBuilder addNotNullEqualCondition(final String field, final Object value) {
	   	// A null value adds neither text nor a bind value, so optional filters can be passed
	   	// straight through.
	   	if(value!=null){
	   		this.builder.append(" AND ").append(field).append(" = ? "); //$NON-NLS-1$ //$NON-NLS-2$
	   		this.values.add(value);
	   	}
   		return this;
   	}

   	public SqlStatementBuilder offset(final long offset){
   		// A zero or negative offset is skipped, whereas limit below has no such guard and always
   		// writes its number.
   		if(offset>0L){
   			this.builder.append(" OFFSET ").append(offset);
   		}
   		return this;
   	}

   	public SqlStatementBuilder limit(final int limit){
   		this.builder.append(" LIMIT ").append(limit);//$NON-NLS-1$
   		return this;
   	}
   	
   	public SqlStatementBuilder orderBy(final String field, final boolean isAscending){
   		this.builder.append(" ORDER BY ").append(field).append(isAscending? " asc ":" desc "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   		return this;
   	}

   	
   	public SqlStatementBuilder orderBy(final List<OrderByColumn> sortColumns){
   		// Each column becomes "name asc " or "name desc ", and the entries are joined by commas;
   		// for example, (a, true) and (b, false) give " ORDER BY a asc , b desc ".
   		this.builder.append(" ORDER BY ").append(StringUtils.join(CollectionUtils.collect(sortColumns, new Transformer() {
			@Override
			public Object transform(final Object input) {
				return ((OrderByColumn)input).getSortString();
			}
		}), ",")); //$NON-NLS-1$
   		return this;
   	}


   	
   	/**
   	 * Appends raw text with no bind value, so any "?" written here has no matching entry in
   	 * values.
   	 */
   	public SqlStatementBuilder appendString(final String value) {
   		this.builder.append(value);
   		return this;
   	}
	
  	public SqlStatementBuilder addDateRange(final String field, final Date start, final Date end) {
   		// With both bounds null, no condition is added. With one bound, an open-ended >= or <= is
   		// used, and with two, BETWEEN, which includes both ends.
   		if(start==null && end==null){
   			return this;
   		}
   		this.builder.append(" AND ").append(field); //$NON-NLS-1$
   		if(start!=null && end!=null){
   			// When DateUtil reports both bounds as the same date, only start is bound with "=",
   			// and end is not used.
   			if(DateUtil.getInstance().sameDate(start, end)){
   				this.builder.append(" = ? "); //$NON-NLS-1$
   				this.values.add(start);
   			}else{
   				this.builder.append(" BETWEEN ? AND ? "); //$NON-NLS-1$
   				this.values.add(start);
   				this.values.add(end);
   			}
   		}else{
   			if(start!=null){
	   			this.builder.append(" >= ? "); //$NON-NLS-1$
	   			this.values.add(start);
   			}else{
	   			this.builder.append(" <= ? "); //$NON-NLS-1$
	   			this.values.add(end);
   			}
   		}
   		return this;
   	}
	
  	public SqlStatementBuilder addTimestampRange(final String field, final Date start, final Date end) {
   		if(start==null && end==null){
   			return this;
   		}
   		this.builder.append(" AND ").append(field); //$NON-NLS-1$
   		if(start!=null && end!=null){
   			// Unlike addDateRange, this uses equals, so the "=" form needs identical values; any
   			// other pair of bounds uses BETWEEN.
   			if(start.equals(end)){
   				this.builder.append(" = ? "); //$NON-NLS-1$
   				this.values.add(start);
   			}else{
   				this.builder.append(" BETWEEN ? AND ? "); //$NON-NLS-1$
   				this.values.add(start);
   				this.values.add(end);
   			}
   		}else{
   			if(start!=null){
	   			this.builder.append(" >= ? "); //$NON-NLS-1$
	   			this.values.add(start);
   			}else{
	   			this.builder.append(" <= ? "); //$NON-NLS-1$
	   			this.values.add(end);
   			}
   		}
   		return this;
   	}
	
  	/**
  	 * param millis is also cast to millisecond interval.
  	 */
  	public SqlStatementBuilder addRelativeTime(final String field, final String operator, final long millis){
   		// The value multiplies a one-millisecond interval that is subtracted from now(); for
   		// example, millis 60000 with operator ">=" gives field >= now minus one minute. The
   		// operator text is inserted as given.
   		this.builder.append(" AND ").append(field).append(" ").append(operator).append(" (now() - ('1 millisecond'::INTERVAL * ?) )"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
   		this.values.add(millis);
   		return this;
  	}
  	
  	public SqlStatementBuilder groupBy(final String... fields){
   		this.builder.append(" GROUP BY ").append(StringUtils.join(fields, ",")); //$NON-NLS-1$
   		return this;
  	}
   	
	public SqlStatementBuilder addValuesIn (final String fieldName, final Collection<? extends Object> ids) {
		// An empty collection adds nothing. For ids {7, 8, 9} the text is " AND f IN (?,?,?)", and
		// 7, 8, 9 are appended to values in iteration order.
		if(!ids.isEmpty()){
			// one placeholder per value
			this.builder.append(" AND ").append(fieldName).append(" IN (") //$NON-NLS-1$ //$NON-NLS-2$
			.append(StringUtils.join(CollectionUtils.collect(ids, new Transformer() {
				@Override
				public Object transform(final Object input) {
					return "?"; //$NON-NLS-1$
				}
			}), ",")) //$NON-NLS-1$ 
			.append(")" ); //$NON-NLS-1$
			for(final Object curr : ids){
				this.values.add(curr);
			}
		}
		return this;
	}

	public static class OrderByColumn{

		private final String columnName;
		private final boolean ascending;

		OrderByColumn(final String columnName, final boolean ascending){
			this.columnName = columnName;
			this.ascending = ascending;
		}

		public boolean isAscending() {
			return this.ascending;
		}

		/**
		 * Called from the outer class's orderBy transformer; the trailing space keeps each
		 * comma-joined entry apart.
		 */
		private String getSortString(){
			return this.columnName + (this.ascending? " asc ":" desc "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
	}
	
	@Override
	public String toString(){
		return this.builder.toString();
	}
	
   	public PreparedStatement getPreparedStatement(final Connection con)
   			throws SQLException {
   		return internalBuildPreparedStatement(con, this.builder.toString());
   	}

	public PreparedStatement getPreparedStatement(final Connection con, final BuilderInterceptor interceptor) throws SQLException {
		// The interceptor may rewrite the SQL, but values are still bound by position, so the
		// rewritten text must keep the same placeholders in the same order.
		return internalBuildPreparedStatement(con, interceptor.createPreparedStatementSql(this.builder.toString()));
	}
	
	public List<Object> getValues(){
		// Returns the live list, so changes made through it alter what later prepared statements
		// bind.
		return this.values;
	}

	private PreparedStatement internalBuildPreparedStatement(final Connection con, final String sql) throws SQLException {
		final PreparedStatement statement = con.prepareStatement(sql);
		// JDBC parameter indexes start at 1.
		int count = 1;
		for(final Object curr:this.values){
			// java.sql.Timestamp extends Date, so Timestamp values also take this branch. The GMT
			// calendar makes the driver interpret the time in GMT rather than in the JVM default
			// zone.
			if(curr instanceof Date){
				statement.setTimestamp(count, new Timestamp(((Date)curr).getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT"))); //$NON-NLS-1$
			}else{
				statement.setObject(count, curr);
			}
			count++;
		}
		return statement;
	}
	
}
