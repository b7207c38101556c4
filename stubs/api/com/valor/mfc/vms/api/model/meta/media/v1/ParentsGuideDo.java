/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.meta.media.v1;

public class ParentsGuideDo {
}
