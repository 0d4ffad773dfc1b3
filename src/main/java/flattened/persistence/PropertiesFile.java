/*
 * Writes a named section of key/value pairs to ./persistence/framework.properites. If the file
 * exists, it appends after the old contents, and otherwise it creates the file. Each section is a
 * bracketed header, a fixed PropertiesHandler line, then one line per map entry. The reader,
 * writer and text buffer are static and shared, and saveProperties is static synchronized so calls
 * cannot interleave.
 */
package flattened.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.minovel.jmeds.util.Log;

public class PropertiesFile {
	/**
	 * This buffer is shared across calls, and each branch resets it before use.
	 */
	private static String text = "";
	static FileReader reader = null;
	static BufferedReader bufferedReader = null;
	static FileWriter writer=null;
	static BufferedWriter bufferedWriter=null;
	//framework.properties
	public static synchronized void saveProperties( String section, HashMap<String, String> props){
	/*########################### Write the new Properties in the framework.properties file in the persistence folder  ####################*/
		try {
			File f = new File("./persistence/framework.properites");
			// Append to an existing file, otherwise create it
			if(f.exists()){
				reader= new FileReader(f);
				bufferedReader = new BufferedReader(reader);
				
					text = "";
					String temp;
					while((temp = bufferedReader.readLine()) != null){
						// The old contents are collected completely so the file can be rewritten
						// with the new section appended.
						text += temp + "\n";
					}
					bufferedReader.close();
					// open the writer only after reading, it truncates the file
					writer = new FileWriter(f);
					bufferedWriter= new BufferedWriter(writer);
					
					// Appended entries use " = " as the separator, while a newly created file uses
					// "=". Entries follow HashMap iteration order, not the caller's insertion
					// order.
					text += "[" + section+ "]\nPropertiesHandler=org.minovel.jmeds.configuration.SecurityProperties\n";
					Iterator<String> it = props.keySet().iterator();
					while(it.hasNext()){
						String key = it.next();
						String value = props.get(key);
						text += "\n" +key + " = " + value;
					}
					
					bufferedWriter.write(text);
					bufferedWriter.close();
					
					
					
				
			}else{	
				// If createNewFile returns false, nothing is written and no error is logged.
				boolean ok = f.createNewFile();
				if (ok){
					writer = new FileWriter(f);
					bufferedWriter= new BufferedWriter(writer);
					text = "[" + section+ "]\nPropertiesHandler=org.minovel.jmeds.configuration.SecurityProperties\n";
					Iterator<String> it = props.keySet().iterator();
					while(it.hasNext()){
						String key = it.next();
						String value = props.get(key);
						text += "\n" +key + "=" + value;
					}
						bufferedWriter.write(text);
						bufferedWriter.close();
				}	
			
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		
		
	}
}
