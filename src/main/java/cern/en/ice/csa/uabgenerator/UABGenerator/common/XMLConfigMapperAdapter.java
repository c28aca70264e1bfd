package cern.en.ice.csa.uabgenerator.UABGenerator.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.io.Resource;

/**
 * 
 * The XMLConfigMapperAdapter is an adapter class for the XMLConfigMapper
 * and all the required method for the UABGenerator.
 * 
 * This class is not a Generic adapter as this adaper is needed and appropriate
 * just for this usecase. This adapter is built on Reflection.
 * 
 * 
 */
public class XMLConfigMapperAdapter {

  /**
   * The XMLConfigMapper object, this object is called in every method.
   */
  private Object xmlConfigMapper;

  /**
   * Reflection: The XMLConfigMapper class, retrieved via
   * Class.forName().
   */
  private Class<?> xmlConfigMapperClass;

  /**
   * Reflection: The saveXml method.
   */
  private Method saveXmlMethod;

  /**
   * Reflection: The setNodeValue method which takes a string as parameter.
   */
  private Method setNodeValueMethodString;

  /**
   * Reflection: The setNodeValue method which takes a boolean as parameter.
   */
  private Method setNodeValueMethodBoolean;

  /**
   * Reflection: The getNode method.
   */
  private Method getNodeMethod;

  /**
   * The constructor for the private Reflection Adapter. It gets the already
   * initialized XMLConfigMapper object as parameter.
   * The constructor is private to forbid initialisation via the Java operator new.
   * 
   * The Reflection methods are fetched.
   * 
   * 
   * @param xmlConfigMapper is the object of the xml configuration.
   * @throws ClassNotFoundException
   * @throws NoSuchMethodException
   * @throws SecurityException
   */
  private XMLConfigMapperAdapter(Object xmlConfigMapper)
      throws ClassNotFoundException, SecurityException, NoSuchMethodException {
    this.xmlConfigMapper = xmlConfigMapper;
    // The class is looked up by name at run time, so the adapter compiles without that class on
    // the build path; a missing class surfaces here as ClassNotFoundException.
    this.xmlConfigMapperClass = Class
        .forName("research.ch.cern.unicos.utilities.XMLConfigMapper");
    this.saveXmlMethod = xmlConfigMapperClass.getMethod("saveXML");
    // Two setNodeValue overloads exist, so each is fetched by its exact parameter types; the
    // second one takes the Boolean wrapper, not primitive boolean.
    this.setNodeValueMethodString = xmlConfigMapperClass.getMethod("setNodeValue", String.class,
        String.class);
    this.setNodeValueMethodBoolean = xmlConfigMapperClass.getMethod("setNodeValue", String.class,
        Boolean.class);
    this.getNodeMethod = xmlConfigMapperClass.getMethod("getNode", String.class);
  }

  /**
   * The static getXMLConfig returns a XMLConfigMapperAdapter. It is the way of
   * initialising the adapter. It fetches the initialised object from the
   * XMLConfigMapper class and continues initialising the adapter object.
   * 
   * 
   * @param instanceResource is the resource passed to XMLConfigMapper.getXMLConfig.
   * @return an initialised XMLConfigMapperAdapter object.
   * @throws ClassNotFoundException
   * @throws SecurityException
   * @throws NoSuchMethodException
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static XMLConfigMapperAdapter getXMLConfig(Resource instanceResource)
      throws ClassNotFoundException, SecurityException, NoSuchMethodException,
      IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // A static factory is needed because the mapper instance comes from a static method on the
    // looked-up class, not from a constructor.
    Class<?> xmlConfigMapperClass = Class.forName("research.ch.cern.unicos.utilities.XMLConfigMapper");
    Method getXmlConfigMethod = xmlConfigMapperClass
        .getMethod("getXMLConfig", Resource.class);
    // The target is null because getXMLConfig is static; the returned object is then wrapped by
    // the private constructor.
    Object configMapper = getXmlConfigMethod.invoke(null, instanceResource);
    return new XMLConfigMapperAdapter(configMapper);
  }

  /**
   * Makes a call to the saveXML method with reflection.
   * 
   * @throws ClassNotFoundException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   * 
   */
  public void saveXML() throws ClassNotFoundException, IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
    // Any exception thrown inside saveXML reaches the caller wrapped in InvocationTargetException.
    this.saveXmlMethod.invoke(this.xmlConfigMapper);
  }

  /**
   * Makes a call to the setNodeValue method with reflection.
   * 
   * @param docUri
   * @param nodeValue
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public void setNodeValue(String docUri, String nodeValue) throws IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
    // Both arguments are declared String, so Java picks this overload over the Boolean one at
    // compile time for callers.
    this.setNodeValueMethodString.invoke(this.xmlConfigMapper, docUri, nodeValue);
  }

  /**
   * Makes a call to the getNode method with reflection.
   * 
   * @param nodeUri
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public Object getNode(String nodeUri) throws IllegalArgumentException, IllegalAccessException,
      InvocationTargetException {
    // The result is returned as Object; callers must cast it to the type the mapper's getNode
    // returns.
    return this.getNodeMethod.invoke(this.xmlConfigMapper, nodeUri);
  }

  /**
   * Makes a call to the setNodeValue method with reflection.
   * 
   * @param nodeUri
   * @param setTo
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public void setNodeValue(String nodeUri, Boolean setTo) throws IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
    // A null setTo is still routed to the Boolean overload, since the overload was chosen when the
    // Method was looked up.
    this.setNodeValueMethodBoolean.invoke(this.xmlConfigMapper, nodeUri, setTo);
  }
}
