/*
 * Sends HTTP/1.0 requests over a plain socket to a fixed host, port and path, and collects the
 * reply. The two postRequest overloads build a multipart/form-data body from a map of fields,
 * optionally adding one uploaded file part. They send it and split the reply into a header map and
 * a body buffer, which they wrap in a Response. debugRequest issues a GET and only prints the
 * reply. Every request method stores its connection in the shared socket field. The two
 * postRequest overloads are synchronized, so calls to them on one instance run one after another.
 */
package de.ixnotro.util.xml;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLSocketRaw {

	/** The Constant CRLF. */
	private final static String CRLF = "\r\n"; 
	
	/** The Constant BOUNDARY. */
	private final static String BOUNDARY = "--------------sdfsfsfsfsfsfsfsfsfs";
	
	/** The host. */
	private String host = "localhost";
	
	/** The socket. */
	private Socket socket=null;
	
	/** The file. */
	private String file="/ixnotro/admin/request.php";
	
	/** The port. */
	private int port=80;
	
	/** The proxyport. */
	private String proxyhost=null,proxyport=null;
	/**
	 * Instantiates a new xML socket raw.
	 * 
	 * @param host the host
	 * @param file the file
	 */
	public XMLSocketRaw(String host,String file)
	{
		// Only host and file come from the caller; port keeps its default of 80.
		this.host=host;
		this.file=file;
		proxyhost=System.getProperty("http.proxyHost");
		proxyport=System.getProperty("http.proxyPort");
	}
	
	
	
	/**
	 * Debug request.
	 * 
	 * @param ht the ht
	 * @param file the file
	 */
	public void debugRequest(String ht,String file) {
	      try {
	    	  // Connects to the host given here on port 80, not to the host and port fields, and
	    	  // replaces the shared socket field.
	    	  socket = new Socket(ht,80);
	    	  DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
	    	  OutputStreamWriter writer = new OutputStreamWriter(raw,"UTF-8");
	  		
	    		StringBuffer postHeader =new StringBuffer();
	    		// Connection: Close makes the server end the stream after replying, which is what
	    		// ends the readLine loop with null.
	    		postHeader.append("GET "+file+" HTTP/1.0" + CRLF);
	    		postHeader.append("Connection: Close" + CRLF);
	    		postHeader.append(CRLF);
	    		
	    		writer.write(postHeader.toString());
	      
		        writer.flush();
		        
		        
		        // Now read the server response
		        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		        String line;
		        while ((line = br.readLine()) != null) {
		        	System.out.println(line);
		        }
		        br.close();
		        
	      }
	      catch(UnknownHostException e) { 
	    	  e.printStackTrace();
	    	   
	       }catch(IOException e) {  e.printStackTrace();
	     }finally { if (socket != null) try {socket.close();} catch (IOException e) {e.printStackTrace();} } if (socket != null) try {  socket.close();   } catch (IOException e)  {e.printStackTrace();} 
	    }
		
	
	/**
	 * Post request.
	 * 
	 * @param data the data
	 * @param fileContent the file content
	 * 
	 * @return the response
	 */
	public synchronized Response postRequest(Map<String,String> data,StringBuffer fileContent) {
		// Created before the try block, so a failed connection still returns a Response with an
		// empty header map and body.
		Map<String,String> responseHeader=new HashMap<String,String>();
	      StringBuffer response=new StringBuffer();
	      
	      try {
	    	  String proxyhost=System.getProperty("http.proxyHost");
	    	  System.getProperty("http.proxyPort");
	    	  System.out.println("Proxyhost:"+proxyhost);
	         
	    	  socket = new Socket(host,port);
	    	  DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
	    	  OutputStreamWriter writer = new OutputStreamWriter(raw,"UTF-8");
	  		
	    	  
	    	  StringBuffer postData=new StringBuffer();
	    	  
	  	     // Each map entry becomes one part. For example, {cmd=list} adds a BOUNDARY line, then
	  	     // Content-Disposition: form-data; name="cmd", then a blank line, then list, each
	  	     // ended by CRLF.
	  	     Iterator<String> it=data.keySet().iterator();
	  	     while(it.hasNext())
	  	     {
	  	    	String key=it.next();
	  	    	String value=data.get(key);
	    	  
	  	    	postData.append("--" + BOUNDARY + CRLF);
	  	    	postData.append("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF+CRLF);
	  	    	postData.append(value + CRLF);
	        
	  	     }
	     
	  	   // The upload's filename is read from the "value" field. If that key is absent, the
	  	   // concatenation below writes filename="null".
	  	   String filename=data.get("value");
	    	postData.append("--" + BOUNDARY + CRLF);
	    	postData.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + filename + "\"" + CRLF+CRLF);
	    	postData.append(fileContent.toString() + CRLF);
	        // The closing delimiter is the boundary with a trailing "--", which tells the server
	        // there are no more parts.
	        postData.append("--" + BOUNDARY + "--"+ CRLF);
	        // Content-length must count UTF-8 bytes because the writer encodes in UTF-8. Counting
	        // characters would give too small a number for any non-ASCII text.
	        byte[] databytes=postData.toString().getBytes("UTF-8");
	    	
	    	StringBuffer postHeader =new StringBuffer();
	    	postHeader.append("POST "+file+" HTTP/1.0" + CRLF);
	    	postHeader.append("Accept: text/xml" + CRLF);
	    	postHeader.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY+CRLF);
	    	postHeader.append("Content-length: " + databytes.length + CRLF);
	    	postHeader.append("Connection: Close" + CRLF);
	    	postHeader.append(CRLF);
	    	
	    	 writer.write(postHeader.toString());
	    	 writer.write(postData.toString());
	    	 
	        // OutputStreamWriter buffers its output, so without this flush the request might not
	        // reach the server before the code starts reading.
	        writer.flush();
	        
	        
	        // Now read the server response
	        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		    
	        boolean header=true;
	        String line;
	        while ((line = br.readLine()) != null) {
	        	// The first empty line ends the headers. The status line has no colon, so
	        	// splitHeaderSentence ignores it. Body lines are joined with their line breaks
	        	// removed, and empty body lines are dropped.
	        	if(line.length()<1) header=false;
	        	else if(header) splitHeaderSentence(line, responseHeader);
	        		else response.append(line);
	        }
	        br.close();
	        
	      }
	      catch(UnknownHostException e) { 
	    	  e.printStackTrace();
	    	   
	       }catch(IOException e) {  e.printStackTrace();
	     }finally { if (socket != null) try {socket.close();} catch (IOException e) {e.printStackTrace();} } if (socket != null) try {  socket.close();   } catch (IOException e)  {e.printStackTrace();} 		
	      
		  socket=null;
	     // After a caught IOException this still returns whatever headers and body were read
	     // before the failure.
	     Response res=new Response(responseHeader,response);
	     return res;

	    }

	
	
	
	/**
	 * Post request.
	 * 
	 * @param data the data
	 * 
	 * @return the response
	 */
	public synchronized Response postRequest(Map<String,String> data) {
		// Same request as the file-upload overload, but the body holds only the field parts and
		// the closing delimiter.
		Map<String,String> responseHeader=new HashMap<String,String>();
	      StringBuffer response=new StringBuffer();
	      
	      try {
	    	  
	    	  socket = new Socket(host,port);
	    	  DataOutputStream raw = new DataOutputStream(socket.getOutputStream());
	    	  OutputStreamWriter writer = new OutputStreamWriter(raw,"UTF-8");
	  		
	    	  StringBuffer postData=new StringBuffer();
	    	  Iterator<?> it=data.keySet().iterator();
	         while(it.hasNext())
	         {
	        	 String key=(String)it.next();
	        	 String value=data.get(key);
	        	 
	        	 postData.append("--" + BOUNDARY + CRLF);
	        	 postData.append("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF+CRLF);
	        	 postData.append(value + CRLF);
	        }
	    	
	        postData.append("--" + BOUNDARY + "--"+ CRLF);
	        byte[] databytes=postData.toString().getBytes("UTF-8");
	    		
	    		StringBuffer postHeader =new StringBuffer();
	    		postHeader.append("POST "+file+" HTTP/1.0" + CRLF);
	    		postHeader.append("Accept: text/xml" + CRLF);
	    		postHeader.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY+CRLF);
	    		postHeader.append("Content-length: " + databytes.length + CRLF);
	    		postHeader.append("Connection: Close" + CRLF);
	    		postHeader.append(CRLF);
	    		
	    		writer.write(postHeader.toString());
	      
	         writer.write(postData.toString());
	        writer.flush();
	        
	        
	        // Now read the server response
	        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		    
	        boolean header=true;
	        String line;
	        while ((line = br.readLine()) != null) {
	        	// Every line, headers included, is echoed to standard output. Unlike the other
	        	// overload, body lines keep a trailing newline.
	        	System.out.println(line);
	        	if(line.length()<1) header=false;
	        	else if(header) splitHeaderSentence(line, responseHeader);
	        		else response.append(line+"\n");
	        }
	        raw.close();
	        br.close();
	            
	      }
	      catch(UnknownHostException e) { 
	    	  e.printStackTrace();
	    	   
	       }catch(IOException e) {  e.printStackTrace();
	     }
	      
	      if (socket != null) try { socket.close();   } catch (IOException e)  {e.printStackTrace();} 

	     Response res=new Response(responseHeader,response);
	     return res;

	    }

	   
	/**
	 * Split header sentence.
	 * 
	 * @param sentence the sentence
	 * @param responseHeader the response header
	 */
	private synchronized void splitHeaderSentence(String sentence,Map<String,String> responseHeader)
	{
		
		// Keys are trimmed and lower-cased. The value is all the text after the first colon.
		String[] parts=sentence.split(":", 2);
		// A line without a colon, such as HTTP/1.0 200 OK, adds nothing. Content-Type: text/xml is
		// stored as content-type=text/xml, and a repeated header name overwrites the earlier
		// value.
		if(parts.length>1)
		{
				responseHeader.put(parts[0].trim().toLowerCase(), parts[1].trim());
		}
	}
	
	
	/**
	 * The main method.
	 * 
	 * @param args the arguments
	 */
	public static void main(String[] args) {

		// The host and path given to the constructor are not used by debugRequest, which takes its
		// own.
		XMLSocketRaw sock=new XMLSocketRaw("localhost","/request.php");
		sock.debugRequest("localhost","/qtafi/projects/test/ActivityPanel_browser.jnlp");
	}

}
