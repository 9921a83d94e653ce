/*
 * Stores a table of key/value strings and persists it as UTF-16 big-endian text. Each entry is
 * written as <key><value></key>, with '<', '>' and '%' escaped by a preceding '%'. load reads
 * fileName as a classpath resource, while save writes fileName through the file system, so the two
 * can reach different files. Entries live in the inner List. It keeps them either ordered by a
 * Collator for the current locale and searched by binary search, or in insertion order and
 * searched linearly. Duplicate keys are allowed, and the locale decides which keys compare equal.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class TextResource
	{
	private String fileName														= "";
	/**
	 * This is the inner List class defined below, not java.util.List.
	 */
	private List list															= new List();
	private Locale locale														= Locale.ENGLISH;

	public TextResource()
		{
		this("");
		}
		
	public TextResource(String fileName)
		{
		this.fileName = fileName;
		}

	public String getFileName()
		{
		return fileName;
		}

	public void setFileName(String fileName)
		{
		this.fileName = fileName;
		}
		
	public int getCount()
		{
		return list.getCount();
		}
		
	public boolean isSorted()
		{
		return list.isSorted();
		}
	
	public void setSorted(boolean sorted)
		{
		list.setSorted(sorted);
		}

	public String getKey(int index)
		{
		return list.getKey(index);
		}
	
	public int setKey(int index, String key)
		{
		return list.setKey(index, key);
		}
		
	public String getValue(int index)
		{
		return list.getValue(index);
		}
		
	public String getValue(String key)
		{
		return list.getValue(key);
		}
	
	public void setValue(int index, String value)
		{
		list.setValue(index, value);
		}
		
	public int setValue(String key, String value)
		{
		return list.setValue(key, value);
		}
		
	public int add(String key, String value)
		{
		return list.add(key, value);
		}
		
	public int find(String key)
		{
		return list.find(key);
		}
		
	public void remove(int index)
		{
		list.remove(index);
		}
		
	public void remove(String key)
		{
		list.remove(key);
		}
	
	public void clear()
		{
		list.clear();
		}
	
	public Locale getLocale()
		{
		return (Locale) locale.clone();
		}
	
	public void setLocale(Locale locale)
		{
		this.locale = (Locale) locale.clone();
		}
	
	public boolean load()
		{
		boolean r = false;
		BufferedReader reader;

		// Clearing first makes load replace the table rather than merge into it.
		clear();
		reader = null;
		try
			{
			// A missing resource makes getResource return null, so openStream throws and reader
			// stays null. The parser then fails on its first read, and load returns false with an
			// empty table.
			reader = new BufferedReader(new InputStreamReader(getClass().getResource("/" + fileName).openStream(), "UnicodeBig"));
			} 
		catch (Exception e)
			{
			}
		// Parser keeps one character of lookahead: readChar returns the same buffered char until
		// resetChar consumes it. A non-zero error is sticky and turns every later read method into
		// a no-op.
		class Parser
			{
			private BufferedReader reader				= null;
			private int bufferedChar					= -1;
			private int error							= 0;

			public Parser(BufferedReader reader)
				{
				this.reader = reader;
				}

			public int getError()
				{
				return error;
				}
			
			public void setError(int value)
				{
				error = value;
				}

			public int getLastChar()
				{
				return bufferedChar;
				}

			private int readChar() throws IOException
				{
				if (bufferedChar != -1)
					return bufferedChar;
				return bufferedChar = reader.read();
				}
			
			private void resetChar()
				{
				bufferedChar = -1;
				}

			public void skipSpaces() throws IOException
				{
				if (error != 0)
					return;
				while (readChar() != -1) 
					{
					switch ((char) bufferedChar)
						{
						case ' ':
						case '\t':
						case '\n':
						case '\r':
							resetChar();
							continue;
						default:
							return;
						}
					}
				}

			/**
			 * Reads up to an unescaped '>', which is left unconsumed; '%' makes the next char
			 * literal. For example, a%>b> yields "a>b". A '%' at end of input sets the error.
			 */
			private String readString() throws IOException
				{
				if (error != 0)
					return "";
				char c;
				StringBuffer sb = new StringBuffer(128);
				while (readChar() != -1)
					{
					c = (char) bufferedChar;
					if (c == '>')
						break;
					if (c == '%')
						{
						resetChar();
						if (readChar() == -1)
							{
							error = -1;
							break;
							}
						c = (char) bufferedChar;
						}
					sb.append(c);
					resetChar();
					} 
				return new String(sb);
				}

			public String readKeyBegin() throws IOException
				{
				if (error != 0)
					return "";
				if ((char) readChar() != '<')
					{
					error = -1;
					return "";
					}
				resetChar();
				String key = readString();
				if ((char) readChar() != '>')
					{
					error = -1;
					return key;
					}
				resetChar();
				return key;
				}

			public String readValue() throws IOException
				{
				if (error != 0)
					return "";
				if ((char) readChar() != '<')
					{
					error = -1;
					return "";
					}
				resetChar();
				String value = readString();
				if ((char) readChar() != '>')
					{
					error = -1;
					return value;
					}
				resetChar();
				return value;
				}

			public String readKeyEnd() throws IOException
				{
				if (error != 0)
					return "";
				if ((char) readChar() != '<')
					{
					error = -1;
					return "";
					}
				resetChar();
				if ((char) readChar() != '/')
					{
					error = -1;
					return "";
					}
				resetChar();
				String key = readString();
				if ((char) readChar() != '>')
					{
					error = -1;
					return key;
					}
				resetChar();
				return key;
				}
			}

		Parser parser = new Parser(reader);
		try
			{
			// Each pass parses one entry; whitespace then end of input ends cleanly. A closing key
			// that differs from the opening key sets the error. Entries added before an error stay
			// in the table, but load returns false.
			while (parser.getError() == 0)
				{
				parser.skipSpaces();
				if (parser.getLastChar() == -1)
					break;
				String key = parser.readKeyBegin();
				String value = parser.readValue();
				if (!key.equals(parser.readKeyEnd()))
					parser.setError(-1);
				if (parser.getError() == 0)
					add(key, value);
				}
			r = parser.getError() == 0;
			}
		catch (Exception e)
			{
			}

		try
			{
			reader.close();
			}
		catch (Exception e)
			{
			}
		return r;
		}
	
	public boolean save() 
		{
		boolean r = false;
		OutputStreamWriter sw;

		sw = null;
		try
			{
			sw = new OutputStreamWriter(new FileOutputStream(fileName), "UnicodeBig");
			} 
		catch (Exception e) 
			{
			return false;
			}
		try
			{
			String key, value;
			int items = list.getCount();
			for (int i = 0; i < items; i++)
				{
				key = list.getKey(i);
				value = list.getValue(i);
				sw.write(EncodeKeyBegin(key));
				sw.write(EncodeValue(value));
				sw.write(EncodeKeyEnd(key));
				// Entries are separated by newlines, with none after the last.
				if (i != items - 1)
					sw.write("\n");
				// r becomes true only once an entry is written, so saving an empty table returns
				// false even though the file is created.
				r = true;
				}
			}
		catch (Exception e)
			{
			r = false;
			}
		try
			{
			sw.close();
			}
		catch (Exception e)
			{
			return false;
			}
		return r;
		}
	
	/**
	 * Prefixes each special char with '%'. For example, 50%<x> becomes 50%%%<x%>, which readString
	 * decodes back.
	 */
	private String EncodeString(String s)
		{
		char c;
		StringBuffer sb = new StringBuffer(128);
		int l = s.length();
		for (int i = 0; i < l; i++) 
			{
			c = s.charAt(i);
			switch (c)
				{
				case '>':
				case '<':
				case '%':
					sb.append('%');
				}
			sb.append(c);
			}
		return new String(sb);
		}
	
	private String EncodeKeyBegin(String s)
		{
		return "<" + EncodeString(s) + ">";
		}
	
	private String EncodeKeyEnd(String s)
		{
		return "</" + EncodeString(s) + ">";
		}
	
	private String EncodeValue(String s)
		{
		return "<" + EncodeString(s) + ">";
		}
	
	private class List
		{
		/**
		 * While true, the items stay ordered by compare and lookups use binary search.
		 */
		private boolean sorted						= true;
		private ArrayList list						= new ArrayList();
		
		public List()
			{
			}
		
		public int getCount()
			{
			return list.size();
			}
			
		public void clear()
			{
			list.clear();
			}
			
		private Item getItem(int index)
			{
			return (Item) list.get(index);
			}
		
		private String getKey(int index)
			{
			return getItem(index).key;
			}
		
		public int setKey(int index, String key)
			{
			// When unsorted, the key is changed in place. When sorted, the item is removed and
			// reinserted to keep the order, and the returned index may differ from the one passed
			// in.
			if (!sorted) 
				{
				getItem(index).key = key;
				return index;
				}

			Item item = getItem(index);
			remove(index);
			item.key = key;
			return add(item.key, item.value);
			}
			
		public String getValue(int index)
			{
			return getItem(index).value;
			}
		
		public String getValue(String key)
			{
			// A missing key yields an empty string.
			int i = find(key);
			if (i < 0)
				return "";
			return getValue(i);
			}
		
		public void setValue(int index, String value)
			{
			getItem(index).value = value;
			}
				
		public int setValue(String key, String value)
			{
			// Updates the first matching entry, or inserts a new one when none exists.
			int i = find(key);
			if (i >= 0)
				{
				setValue(i, value);
				return i;
				}
			return add(key, value);
			}
			
		public boolean isSorted()
			{
			return sorted;
			}
			
		public void setSorted(boolean sorted)
			{
			// Passing false only clears the flag without reordering; passing true sorts the list
			// and then sets the flag.
			if (!sorted)
				this.sorted = false;
			else
				sort();
			}
			
		public void remove(int index)
			{
			list.remove(index);
			}
			
		public void remove(String key)
			{
			int i = find(key);
			if (i >= 0)
				remove(i);
			}
			
		public int find(String key)
			{
			if (sorted)
				return findSorted(key);
			return findNotSorted(key);
			}
			
		private int compare(String s1, String s2)
			{
			// The result is narrowed to -1, 0 or 1 so the switch cases in findSorted and addSorted
			// cover every outcome.
			int n = Collator.getInstance(locale).compare(s1, s2);
			if (n == 0)
				return 0;
			return n < 0 ? -1 : 1;
			}
		
		private int findSorted(String key)
			{
			int left = 0, right = getCount() - 1;

			while (left <= right)
				{
				int i = (left + right) / 2;
				switch (compare(key, getItem(i).key)) 
					{
					case -1:
						right = i - 1;
						break;
					case 0:
						// Steps left past equal keys so the first duplicate is found. For keys
						// a,b,b,b, a probe landing on index 2 returns 1.
						for (; i > 0 && compare(key, getItem(i - 1).key) == 0; i--)
							;
						return i;
					case 1:
						left = i + 1;
					}
				}
				
			return -1;
			}
			
		private int findNotSorted(String key)
			{
			int count = getCount();
			for (int i = 0; i < count; i++) 
				if (compare(key, getItem(i).key) == 0) 
					return i;
			return -1;
			}
		
		public int add(String key, String value)
			{
			if (sorted)
				return addSorted(key, value);
			return addNotSorted(key, value);
			}
		
		public void add(int index, String key, String value)
			{
			list.add(index, new Item(key, value));
			// Inserting at an arbitrary index may break the order, so the sorted flag is dropped.
			sorted = false;
			}

		public int addSorted(String key, String value)
			{
			int left = 0, right = getCount() - 1, insertionIndex = 0;

			while (left <= right)
				{
				int i = (left + right) / 2;
				switch (compare(key, getItem(i).key))
					{
					case -1:
						right = i - 1;
						// insertionIndex tracks the slot found so far. For keys a,c,e and new key
						// d: the probe at c sets left to 2, the probe at e sets right to 1, and d
						// goes to index 2.
						insertionIndex = i;
						break;
					case 0:
						for (; i > 0 && compare(key, getItem(i - 1).key) == 0; i--)
							;
						// A key equal to existing ones is inserted before the first of them.
						list.add(i, new Item(key, value));
						return i;
					case 1:
						insertionIndex = left = i + 1;
					}
				}
				
			list.add(insertionIndex, new Item(key, value));
			return left;
			}
			
		public int addNotSorted(String key, String value)
			{
			list.add(new Item(key, value));
			return getCount() - 1;
			}
			
		private void exchange(int i, int j)
			{
			Object o = list.get(i);
			list.set(i, list.get(j));
			list.set(j, o);
			// exchange clears the flag; sort sets it back to true once every pair has been
			// compared.
			sorted = false;
			}
			
		public void sort()
			{
			if (sorted)
				return;
			int count = getCount();
			// Compares every pair (i, j) with i < j and swaps out-of-order items, so the run takes
			// quadratic time.
			for (int i = 0; i < count - 1; i++)
				for (int j = i + 1; j < count; j++) 
					if (compare(getKey(i), getKey(j)) > 0)
						exchange(i, j);
			sorted = true;
			}
		}

	/**
	 * A mutable pair; setKey and setValue change the fields of a stored item directly.
	 */
	private class Item
		{
		String key								= "";
		String value							= "";

		public Item()
			{
			this("", "");
			}
		
		public Item(String key, String value)
			{
			this.key = key;
			this.value = value;
			}
		}

	}
