// A weather grammar: "weather in <city> on <day>"; run it with: mvn -B -q compile exec:java
import gram.compiler.Chapter
import gram.gravy.GPrecursor
import gram.matcher.PrecursorBuilder
import gram.util.SpaceType

def chapter = new Chapter('weather')
chapter.map('city')
chapter.regex('day', '\\d{1,2} (May|June)')
chapter.rule('place', 'in', 'city', 0f, null)
chapter.map('in')
chapter.rule('query', 'place', 'when', 1f, null)
chapter.rule('when', 'on', 'day', 0f, null)
chapter.map('on')

def builder = new PrecursorBuilder()
def prefix = new File('target/weather')
prefix.parentFile.mkdirs()
builder.createPrecursor([chapter] as Chapter[]).save(prefix)

def precursor = GPrecursor.loadPrecursor(prefix)
precursor.resetVocabulary('weather.city', ['Paris', 'Oslo', 'New York'])
precursor.resetVocabulary('weather.in', ['in'])
precursor.resetVocabulary('weather.on', ['on'])
def m = precursor.newMatcher(SpaceType.SPACE)

for (text in ['in New York on 12 May', 'in Oslo on 3 June', 'in Rome on 1 May']) {
    switch (text) {
        case m.chapter('weather').query:
            println "$text: weather.query scores ${m.chapter('weather').query.score()}"
            m.parse('weather.query').toStrings().each { println it }
            break
        default:
            println "$text: nothing matched"
    }
}
