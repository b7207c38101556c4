/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.constant;

/** Where a media record's metadata comes from; no source is named by this project. */
public enum EMetaSource {
}
