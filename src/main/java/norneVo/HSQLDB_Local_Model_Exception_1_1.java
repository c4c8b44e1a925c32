/*
 * Defines an exception that carries error keys for the 1.1 database model: moving the database
 * from 1.0 to 1.1, security areas, their locks and their links to persons. Its getProperties
 * stacks two layers of text. First it loads the parent's properties through the parent's own path.
 * It then copies in every entry of this class's bundle, where this class's values win on any
 * shared key.
 */
package norneVo;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import model_with_HSQLDB.HSQLDB_Local_Model_Exception;

public class HSQLDB_Local_Model_Exception_1_1 extends HSQLDB_Local_Model_Exception {

  public static final String ID = "$Id: HSQLDB_Local_Model_Exception_1_1.java 208 2007-06-08 19:45:36Z devuser $";
  public static final String HEAD_URL = "$HeadURL: file:///J:/SVN_Repository/SampleProject/trunk/NBP/SKM/src/com/sampleco/SKM/lib/norneVo/norneVo/HSQLDB_Local_Model_Exception_1_1.java $";
  public static final String REVISION = "$Rev: 208 $";

  /**
   * Error identifiers; each value is a lowercase key string rather than finished message text.
   */
  public static final String PROBLEM_BY_RESTRUCT_DB_FROM_1_0_TO_1_1 = "problem_by_restruct_db_from_1_0_to_1_1";
  public static final String PROBLEM_BY_GET_LOCKS_WITH_EMA = "problem_by_get_locks_with_EMA";
  public static final String PROBLEM_BY_MANDANT_HAVE_SECURITY_AREAS = "problem_by_mandant_have_security_areas";
  public static final String PROBLEM_BY_GET_LIST_OF_SECURITY_AREAS = "problem_by_get_list_of_security_areas";
  public static final String PROBLEM_BY_GET_SECURITY_AREA = "problem_by_get_security_area";
  public static final String PROBLEM_BY_CHECK_NEW_SECURITY_AREA_NAME_PRECONDITION = "problem_by_check_new_security_area_precondition";
  public static final String PROBLEM_BY_INSERT_NEW_SECURITY_AREA = "problem_by_insert_new_security_area";
  public static final String PROBLEM_BY_RENAME_SECURITY_AREA = "problem_by_rename_security_area";
  public static final String PROBLEM_BY_SECURITY_AREA_HAVE_EL_ELT = "problem_by_security_area_have_el_elt";
  public static final String PROBLEM_BY_SET_SECURITY_AREA_HAVE_EL_ELT = "problem_by_set_security_area_have_EL_ELT";
  public static final String PROBLEM_BY_GET_LOCKS_FOR_SECURITY_AREA = "problem_by_get_locks_for_security_area";
  public static final String PROBLEM_BY_GET_PERSON_SECURITY_AREAS_RELATIONS = "problem_by_get_person_security_areas_relations";
  public static final String PROBLEM_BY_INSERT_PERSON_SECURITY_AREA_RELATION = "problem_by_insert_person_security_area_relation";
  public static final String PROBLEM_BY_UPDATE_PERSON_SECURITY_AREA_RELATION = "problem_by_update_person_security_area_relation";
  public static final String PROBLEM_BY_DELETE_PERSON_SECURITY_AREA_RELATION = "problem_by_delete_person_security_area_relation";
  public static final String PROBLEM_BY_ADD_LOCK_TO_SECURITY_AREA = "problem_by_add_lock_to_security_area";
  public static final String PROBLEM_BY_SUB_LOCK_FROM_SECURITY_AREA = "problem_by_sub_lock_from_security_area";
  public static final String PROBLEM_BY_SECURITY_AREA_DELETION = "problem_by_security_area_deletion";
  public static final String PROBLEM_BY_GET_RELATIONS_FOR_SECURITY_AREA = "problem_by_get_relations_for_security_area";
  public static final String PROBLEM_BY_GET_PERSONS_IDS_FOR_SECURITY_AREA = "problem_by_get_persons_ids_for_security_area";
  public static final String PROBLEM_BY_GET_CODE = "problem_by_get_code";
  public static final String PROBLEM_BY_AUTO_BIND_MASTERKEYS_TO_SECURITY_AREAS = "problem_by_auto_bind_masterkeys_to_security_areas";
  public static final String PROBLEM_BY_GET_NUMBERLESS_SECURITY_AREAS_FOR_MASTER = "problem_by_get_numberless_security_areas_for_master";
  public static final String PROBLEM_BY_GET_USED_LOCK_AND_SA_NRS_FOR_MASTER = "problem_by_get_used_lock_and_sa_nrs_for_master";
  public static final String PROBLEM_BY_SET_SECURITY_AREA_NR = "problem_by_set_security_area_nr";
  public static final String PROBLEM_BY_SET_SECURITY_AREAS_DATA_IS_LOADED = "problem_by_set_security_areas_data_is_loaded";
  public static final String PROBLEM_BY_SET_SECURITY_AREA_IS_INITIALISED = "problem_by_set_security_area_is_initialised";
  public static final String PROBLEM_BY_SET_SECURITY_AREA_HAVE_DATA_RECIVED = "problem_by_set_security_area_have_data_recived";
  public static final String PROBLEM_BY_GET_SECURITY_AREAS_ID = "problem_by_get_security_areas_id";
  public static final String SECURITY_AREA_HAVE_TO_MATCH_RELATIONS = "security_area_have_to_match_relations";
  public static final String PROBLEM_BY_RECALCULATE_SA_RELATIONS_COUNTERS = "problem_by_recalculate_sa_relations_counters";

  /**
   * Passes the error text and the cause straight to the parent and keeps no state of its own.
   */
  public HSQLDB_Local_Model_Exception_1_1(String error_text, Throwable base_exception) {
    super(error_text, base_exception);
  }

  @Override
  protected Properties getProperties(String properties_file_name, Locale locale) {
    // This calls super.getPropertiesPath() and not getPropertiesPath(). The override below returns
    // this class's bundle name, so calling it here would load the 1.1 bundle as the base layer and
    // the parent's texts would be lost.
    Properties properties = super.getProperties(super.getPropertiesPath(), locale);
    // Uses the standard ResourceBundle lookup, so the locale falls back, for example from de_CH to
    // de to the base file. If no bundle of that name exists, getBundle throws
    // MissingResourceException and no properties are returned.
    ResourceBundle resources = ResourceBundle.getBundle(properties_file_name, locale);

    String key;
    // getKeys also lists keys from the bundle's parent chain, so keys from the locale fallback
    // files are copied as well.
    for (Enumeration<String> enumeration = resources.getKeys(); enumeration.hasMoreElements();) {
      key = enumeration.nextElement();
      // Runs after the base layer is loaded, so setProperty replaces any parent value with the
      // same key. For example, if both layers define problem_by_get_code, this class's text is the
      // one kept.
      properties.setProperty(key, resources.getString(key));
    }

    return properties;
  }

  /**
   * The override lets callers that ask this object for its path get the 1.1 bundle, while
   * getProperties still reaches the parent's bundle through super.
   */
  @Override
  protected String getPropertiesPath() {
    // ResourceBundle base name: the dots map to the package path, so the file is
    // norneVo/HSQLDB_Local_Model_Exception_1_1.properties, or a locale variant of
    // it.
    return "norneVo.HSQLDB_Local_Model_Exception_1_1";
  }
}
