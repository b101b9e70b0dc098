/*
 * Holds a parsed list of progress entries; each entry carries five file strings, several integer
 * fields, an id and a creation time string, all as public fields.
 */
package com.lanvalio.progress.model;

import com.lanvalio.net.model.BaseJsonModel;

import java.io.Serializable;
import java.util.List;

public class ProgressListModel extends BaseJsonModel {
	public List<ProgressListItem> list;

	public static class ProgressListItem implements Serializable{
		
		/**
		 * Changing this value makes items serialized under the old value fail to deserialize.
		 */
		private static final long serialVersionUID = 18L;
		public String file1;
		public String file2;
		public String file3;
		public String file4;
		public String file5;
		public int kesou;
		public int ketanliang;
		public int buliangfanying;
		public int fileNum;
		public int id;
		public int qichuan;
		public int tanse;
		public int tiwen;
		public String createTime;

	}
}
