package PrineVel;

/** A container of business objects of one definition: the value of a "Name[]" attribute. */
public interface CxObjectContainerInterface {

	int getObjectCount();

	BusinessObjectInterface getBusinessObject(int index);

	void insertBusinessObject(BusinessObjectInterface bo);
}
