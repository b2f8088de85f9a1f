! Example resource file of RENLAFEN.IngestResponse.
PROCESS_NAME = ingrsp
MISSION = HST
MSG_RPT_LVL = ALL
DB_TYPE = SYBASE
OPUS_DB_SERVER = ROBBIE
OPUS_DB_NAME = opusdev1
ARCH_DB_SERVER = ROBBIE
ARCH_DB_NAME = dadsdev1
LOG_DIR = log
! Per data id: <MNEMONIC>.<data id> = <value>
UPDATE_OPUS.cal = Y
VIRTUAL_FILES.cal = Y
TRANSLATE_LONG_EXT.cal = Y
DATASET_DIR.cal = data
DATASET_FILTER.cal = *_*.fits
