/*
 * CORBA servant that saves and loads business-object text through a fresh NameFormatHandler per
 * call: Isave runs saveBO and Iload runs loadBO. A formatter exception is rethrown as an
 * ICxServerError carrying its message and code 0, so clients only ever receive the IDL-declared
 * error type.
 */
package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

import IdlStubs.IBOFormatterPOA;
import IdlStubs.ICxServerError;

public class IdlBOFormatter extends IBOFormatterPOA {
   private static final String copyright = "(C) Copyright Sample Vendor 1997, 2003.";

    public IdlBOFormatter () {
    }

    public  String Isave (String BOText) throws ICxServerError  {

	String outputText = "";
	NameFormatHandler nameFormatter = new NameFormatHandler();
	try {
		outputText = nameFormatter.saveBO(BOText);
	} catch (BOFormatException boe){
		throw new ICxServerError (boe.getMessage(), 0);
	} catch (BusObjSpecNameNotFoundException e){
		throw new ICxServerError (e.getMessage(), 0);
	}
	return outputText;

    }  
	
    public  String Iload (String BOText) throws ICxServerError  {

	String outputText = "";
	NameFormatHandler nameFormatter = new NameFormatHandler();
	try {
		outputText = nameFormatter.loadBO(BOText);
	} catch (BOFormatException boe){
		throw new ICxServerError (boe.getMessage(), 0);
	}
	return outputText;

    }   
}
