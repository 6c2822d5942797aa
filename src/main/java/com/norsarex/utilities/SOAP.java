package com.norsarex.utilities;

import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * getRequest must be called before getValues, because the methodName it stores builds the
 * SOAPAction.
 */
public class SOAP {

	public String methodName;

	/**
	 * Resends made by getValues so far; a null pointer or a timeout resends at most twice.
	 */
	int retries;

	public SoapObject getRequest(String name){
		SoapObject request = new SoapObject(Constants.NAMESPACE, name);
		methodName = name;
		return request;
	}

	public SoapObject getValues(SoapObject request){
		 SoapObject value_array = null;
		try {
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
         // dotNet makes ksoap2 format the body for a .NET service.
         envelope.dotNet = true;
         envelope.setOutputSoapObject(request);

         HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL);
         // The SOAPAction is Constants.URL + "/" + methodName.
         androidHttpTransport.call(Constants.URL+"/"+methodName, envelope);
         SoapObject responses = (SoapObject) envelope.bodyIn;
         System.out.println(methodName+" "+responses);
         // The body is expected to hold response, then values; a different shape gives
         // ClassCastException and a null return.
         SoapObject response = (SoapObject)responses.getProperty("response");
          value_array = (SoapObject)response.getProperty("values");
          
		}catch(ClassCastException e){
			System.out.println("Class Cast:"+e);
		}catch(NullPointerException e){
			System.out.println("Null Pointer:"+e);
			// A null pointer or a timeout resends the same request, at most twice; other
			// exceptions, and a third failure, return null.
			if (retries++ < 2) value_array = getValues(request);
		}catch(SocketTimeoutException e){
			System.out.println("SocketTimeoutException:"+e);
			if (retries++ < 2) value_array = getValues(request);
		}catch(Exception e){
		  System.out.println("Exception:"+e);
		}
		return value_array;
	}
}
