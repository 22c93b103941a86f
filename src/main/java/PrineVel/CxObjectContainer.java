package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

import java.util.Vector;

public class CxObjectContainer extends CxObjectBase implements CxObjectContainerInterface {

	Vector objects = new Vector();

	/** A container for business objects of the definition name; an unknown name throws. */
	public CxObjectContainer(String name) throws BusObjSpecNameNotFoundException {
		getSpec(name);
	}

	public int getObjectCount() {
		return objects.size();
	}

	public BusinessObjectInterface getBusinessObject(int index) {
		return (BusinessObjectInterface) objects.elementAt(index);
	}

	public void insertBusinessObject(BusinessObjectInterface bo) {
		objects.addElement(bo);
	}
}
