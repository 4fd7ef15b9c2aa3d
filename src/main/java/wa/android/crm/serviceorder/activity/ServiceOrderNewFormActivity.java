package wa.android.crm.serviceorder.activity;

import wa.android.crm.customer.activity.CustomerNewFormActivity;

/**
 * The new/edit form of a service order (object type 7): the record form, loading and saving the
 * service order's template (getSeviceOrderInitData, saveSeviceOrderData); picking another customer
 * clears the contact, as the form's customer refer does for type 7.
 */
public class ServiceOrderNewFormActivity extends CustomerNewFormActivity {
}
