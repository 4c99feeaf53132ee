/*
 * Names the usercase table and its columns, which SQliteDataBase uses to build its CREATE TABLE
 * statement.
 */
package com.talmetro.ljlife.db;

public class LjhuiDBConstant {

	public static final class UserCase {

		public static final class Cursor {
			/**
			 * Maps to column "id", which SQliteDataBase declares as the INTEGER PRIMARY KEY
			 * AUTOINCREMENT; every other column here is TEXT.
			 */
			public final static String _ID = "id";
			public final static String BUILDINGID = "buildingId";
			public final static String COMMUNITYNAME = "communityName";
			public final static String BUILDINGCELL = "buildingCell";
			public final static String CELLID = "cellId";
			public final static String HOUSENAME = "houseName";
			public final static String COMMUNITYID = "communityId";
			public final static String CITYID = "cityId";
			public final static String HOUSEID = "houseId";
			public final static String CITYNAME = "cityName";
			public final static String BUILDINGNAME = "buildingName";
			public final static String IDCARD = "idCard";
			public final static String TOKEN = "token";
			public final static String ROOMNUMBER = "roomNumber";
		}

		/**
		 * Table name placed into the CREATE TABLE statement in SQliteDataBase.
		 */
		public static final String TABLE_NAME = "usercase";
		public static final int MATCHER_ID = 100;
	}
}
